/*
 * Selection box for a MaskNode with the same handle layout as the crop box: move on the surface,
 * remove or group at top-left, rotate at top-right and bottom-left, and zoom at bottom-right.
 * Clicks reach only the remove and group handles, while drags reach every handle except remove.
 * Editing splits the box, and a mask left with fewer than two children is removed together with
 * its box.
 */
package effects.selection

import android.graphics.PointF
import android.view.MotionEvent
import app.effects.MaskNode
import app.handles.ControlHandle
import app.handles.GroupHandle
import app.handles.MoveHandle
import app.handles.RemoveHandle
import app.handles.RotateHandle
import app.handles.ZoomControlHandle
import app.selection.ActiveMode
import app.selection.GroupMode
import app.selection.HandlePosition
import app.selection.HiddenMode
import app.selection.InactiveMode
import app.selection.SelectionBox
import app.selection.SelectionStrategy
import app.selection2.SelectionListener
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node

internal class MaskSelectionBox(
    node: MaskNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<MaskNode>(node, parent, density, selectionListener, offset, creator) {

    private val topLeftHandle = RemoveHandle(density, HandlePosition.TOP_LEFT)
    private val groupHandle = GroupHandle(density, HandlePosition.TOP_LEFT)

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_LEFT] = topLeftHandle
        controlHandles[HandlePosition.TOP_RIGHT] = RotateHandle(density, 180f, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] = RotateHandle(density, 0f, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] = ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
    }

    /**
     * Wraps a copy of the node in a new box that shares this box's parent, density, listener,
     * offset and creator. The base copy finishes it, and its result is cast back.
     */
    override fun copy(box: SelectionBox<*>?): MaskSelectionBox {
        return super.copy(
            MaskSelectionBox(node.copy(), parent, density, selectionListener, offset, creator)
        ) as MaskSelectionBox
    }

    override fun edit() {
        split()
        creator.invalidate()
    }

    /**
     * Reading the mode also swaps the top-left handle: ACTIVE installs the remove handle and GROUP
     * the group handle. INACTIVE and HIDDEN keep whichever handle was set last.
     */
    override fun getSelectionMode(): SelectionStrategy {
            return when (mode) {
                Mode.ACTIVE -> {
                    controlHandles[HandlePosition.TOP_LEFT] = topLeftHandle
                    ActiveMode
                }
                Mode.INACTIVE -> InactiveMode
                Mode.GROUP -> {
                    controlHandles[HandlePosition.TOP_LEFT] = groupHandle
                    GroupMode
                }
                Mode.HIDDEN -> HiddenMode
            }
        }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle !is RemoveHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun childRemoved(child: Node) {
        super.childRemoved(child)
        // With children [a, b], removing b leaves a single child, so both the mask node and this
        // box are removed. The code does not re-parent a.
        if (node.children.size < 2) {
            node.removeFromParent()
            removeFromParent()
        }
    }
}
