/*
 * Selection box for a group node. It registers move, remove, rotate and zoom handles, draws itself
 * through the strategy for its mode, then draws its child boxes. The TOP_LEFT slot is shared:
 * getSelectionMode puts the remove handle there in active mode and the group handle there in group
 * mode, so the map changes whenever draw asks for the mode. A box with no parent draws only its
 * children and ignores handle clicks and moves. When removal leaves one child, the group dissolves
 * and gives that child to the grandparent.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import app.handles.ControlHandle
import app.handles.GroupHandle
import app.handles.MoveHandle
import app.handles.RemoveHandle
import app.handles.RotateHandle
import app.handles.ZoomControlHandle
import app.selection2.SelectionListener
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.files.outsideParent

class GroupSelectionBox(
    node: GroupNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<GroupNode>(node, parent, density, selectionListener, offset, creator) {

    private val removeHandle: RemoveHandle = RemoveHandle(density, HandlePosition.TOP_LEFT)
    private val groupHandle: GroupHandle = GroupHandle(density, HandlePosition.TOP_LEFT)

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_LEFT] = removeHandle
        controlHandles[HandlePosition.TOP_RIGHT] =
            RotateHandle(density, 180f, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] =
            RotateHandle(density, 0f, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] =
            ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
    }


    /**
     * The argument is unused. A new box around node.copy(), with the same parent and settings,
     * goes to super.copy and the result is cast back.
     */
    override fun copy(box: SelectionBox<*>?): GroupSelectionBox {
        return super.copy(
            GroupSelectionBox(
                node.copy(),
                this.parent, density, selectionListener, offset, creator
            )
        ) as GroupSelectionBox
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        if (parent != null) {
            getSelectionMode().draw(canvas, paint, density, bounds, controlHandles, selectionType)
        }
        children.forEach {
            it.draw(canvas, paint)
        }
    }

    override fun edit() {
        if (parent != null) {
            split()
            creator.invalidate()
        }
    }

    override fun getSelectionMode(): SelectionStrategy = when (mode) {
            Mode.ACTIVE -> {
                controlHandles[HandlePosition.TOP_LEFT] = removeHandle
                ActiveMode
            }
            Mode.INACTIVE -> InactiveMode
            Mode.GROUP -> {
                controlHandles[HandlePosition.TOP_LEFT] = groupHandle
                GroupMode
            }
            Mode.HIDDEN -> HiddenMode
        }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        // A click acts only through the remove or group handle.
        if (parent != null && (controlHandle is RemoveHandle || controlHandle is GroupHandle)) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        // A move acts through any handle but the remove handle, including the group handle.
        if (parent != null && controlHandle !is RemoveHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun childRemoved(child: Node) {
        super.childRemoved(child)
        // Runs once a non-root group is left with one child, e.g. two children and one removed.
        if (node.children.size == 1 && node.isRoot.not()) {

            // The listener is cleared before the data below changes.
            node.changeListener = null

            val grandParent = node.parent
            val dataChildren = node.removeAllChildren()
            dataChildren.forEach {
                it.removeFromParent()
                // Bounds are recomputed from the group's bounds before the child joins the
                // grandparent. With no grandparent, the child ends up detached.
                it.bounds.set(it.bounds.outsideParent(node.bounds))
                grandParent?.addChild(it)
            }
            node.removeFromParent()

            // Every box under the parent box, this one included, turns inactive before this box
            // leaves its parent.
            parent?.children?.forEach {
                it.mode = Mode.INACTIVE
            }
            removeFromParent()
        }
    }
}
