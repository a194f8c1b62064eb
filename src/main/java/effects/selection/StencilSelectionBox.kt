/*
 * Gives a stencil node a selection box with move, remove or group, two rotate and zoom handles.
 * The top-left slot is shared: getSelectionMode puts the remove handle there in active mode and
 * the group handle there in group mode. Clicks reach only those two handles, and drags reach every
 * handle except remove. When removing a child leaves a non-root stencil with one child,
 * childRemoved dissolves the stencil into its parent.
 */
package effects.selection

import android.graphics.PointF
import android.view.MotionEvent
import app.effects.StencilNode
import app.handles.ControlHandle
import app.handles.GroupHandle
import app.handles.MoveHandle
import app.handles.RemoveHandle
import app.handles.RotateHandle
import app.handles.ZoomControlHandle
import app.selection.ActiveMode
import app.selection.GroupMode
import app.selection.HandlePosition.BOTTOM_LEFT
import app.selection.HandlePosition.BOTTOM_RIGHT
import app.selection.HandlePosition.SURFACE
import app.selection.HandlePosition.TOP_LEFT
import app.selection.HandlePosition.TOP_RIGHT
import app.selection.HiddenMode
import app.selection.InactiveMode
import app.selection.SelectionBox
import app.selection.SelectionStrategy
import app.selection2.SelectionListener
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.outsideParent

class StencilSelectionBox(
    node: StencilNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<StencilNode>(node, parent, density, selectionListener, offset, creator) {

    /**
     * Both handles use TOP_LEFT. Only one of them sits in controlHandles at a time, and the remove
     * handle is the one installed at start.
     */
    private val removeHandle = RemoveHandle(density, TOP_LEFT)
    private val groupHandle = GroupHandle(density, TOP_LEFT)

    init {
        controlHandles[SURFACE] = MoveHandle(SURFACE)
        controlHandles[TOP_LEFT] = removeHandle
        controlHandles[TOP_RIGHT] = RotateHandle(density, 180f, TOP_RIGHT)
        controlHandles[BOTTOM_LEFT] = RotateHandle(density, 0f, BOTTOM_LEFT)
        controlHandles[BOTTOM_RIGHT] = ZoomControlHandle(density, BOTTOM_RIGHT)
    }

    override fun copy(parent: SelectionBox<*>?): StencilSelectionBox {
        return super.copy(
            StencilSelectionBox(
                node.copy(),
                this.parent,
                density,
                selectionListener,
                offset,
                creator
            )
        ) as StencilSelectionBox
    }

    /**
     * split runs before creator is invalidated, so the invalidation follows whatever split
     * changes.
     */
    override fun edit() {
        split()
        creator.invalidate()
    }

    /**
     * This method has a side effect on controlHandles. Inactive and hidden modes leave the
     * top-left handle as it was last set.
     */
    override fun getSelectionMode(): SelectionStrategy {
        return when (mode) {
            Mode.ACTIVE -> {
                controlHandles[TOP_LEFT] = removeHandle
                ActiveMode
            }

            Mode.INACTIVE -> {
                InactiveMode
            }

            Mode.GROUP -> {
                controlHandles[TOP_LEFT] = groupHandle
                GroupMode
            }

            Mode.HIDDEN -> {
                HiddenMode
            }
        }
    }

    /**
     * The move, rotate and zoom handles ignore clicks here.
     */
    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    /**
     * The group handle still gets move events; only the remove handle is skipped.
     */
    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle) {
            return
        }
        controlHandle.actionPerformed(event, this, selectionListener)
    }

    override fun childRemoved(child: Node) {
        super.childRemoved(child)
        if (node.children.size == 1 && !node.isRoot) {

            // The listener is cleared before the children are moved, so it is detached from this
            // node during the restructuring below.
            node.changeListener = null
            val parent = node.parent
            // Each remaining child has its bounds converted out of the stencil's frame and is
            // re-added to the stencil's former parent. If that parent is null, the children are
            // not added anywhere.
            val removeAllChildren = node.removeAllChildren()
            for (removed in removeAllChildren) {
                removed.removeFromParent()
                removed.bounds.set(removed.bounds.outsideParent(node.bounds))
                parent?.addChild(removed)
            }
            // After the node leaves the tree, sibling boxes are set inactive and this box detaches
            // itself.
            node.removeFromParent()
            this.parent?.children?.forEach {
                it.mode = Mode.INACTIVE
            }
            removeFromParent()
        }
    }

}
