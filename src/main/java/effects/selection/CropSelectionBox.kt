/*
 * Selection box for a CropNode that installs move, remove, two rotate and zoom handles and sends
 * touches to them. Its top-left slot switches between the remove and group handles as the mode is
 * read. A crop created in group mode is split at once. Removing a child can dissolve the crop and
 * its box.
 */
package effects.selection

import android.graphics.PointF
import android.view.MotionEvent
import app.effects.CropNode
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
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.outsideParent
import com.cytavel.data.image.ImageNode

internal class CropSelectionBox(
    node: CropNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<CropNode>(node, parent, density, selectionListener, offset, creator) {

    private val topLeftHandle = RemoveHandle(density, HandlePosition.TOP_LEFT)
    private val groupHandle = GroupHandle(density, HandlePosition.TOP_LEFT)

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_LEFT] = topLeftHandle
        controlHandles[HandlePosition.TOP_RIGHT] = RotateHandle(density, 180f, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] = RotateHandle(density, 0f, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] = ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
        // Once split() has run, the first child box holding a PathNode becomes active and is
        // passed to creator.onBoxChanged. If there is no such child, nothing is activated.
        if (node.selectionMode == Mode.GROUP) {
            split()
            val pathBox = children.firstOrNull { it.node is PathNode }
            if (pathBox != null) {
                pathBox.mode = Mode.ACTIVE
                creator.onBoxChanged(pathBox)
            }
        }
    }

    override fun copy(box: SelectionBox<*>?): CropSelectionBox {
        return super.copy(
            CropSelectionBox(node.copy(), parent, density, selectionListener, offset, creator)
        ) as CropSelectionBox
    }

    override fun edit() {
        split()
        creator.invalidate()
    }

    /**
     * Reading the mode also fills the top-left slot: ACTIVE puts in the remove handle and GROUP
     * the group handle. INACTIVE and HIDDEN leave whichever handle was set last.
     */
    override fun getSelectionMode(): SelectionStrategy {
            when (mode) {
                Mode.ACTIVE -> {
                    controlHandles[HandlePosition.TOP_LEFT] = topLeftHandle
                    return ActiveMode
                }
                Mode.INACTIVE -> return InactiveMode
                Mode.GROUP -> {
                    controlHandles[HandlePosition.TOP_LEFT] = groupHandle
                    return GroupMode
                }
                Mode.HIDDEN -> return HiddenMode
            }
        }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    /**
     * Every handle except remove gets drag events, and that includes the group handle, which also
     * takes clicks.
     */
    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle !is RemoveHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun childAdded(child: Node) {
        super.childAdded(child)
        // The crop takes on the flushMode of the child added most recently.
        node.flushMode = child.flushMode
    }

    override fun childRemoved(child: Node) {
        super.childRemoved(child)
        // The image check comes first and returns, so a crop with no images is removed without its
        // path being re-parented. For example, removing the only image from an image-plus-path
        // crop removes the crop, while removing the path moves the image out.
        if (node.children.filterIsInstance<ImageNode>().isEmpty()) {
            node.removeFromParent()
            // Every box under the parent, this one included, becomes inactive before this box is
            // detached.
            parent?.children?.forEach { it.mode = Mode.INACTIVE }
            removeFromParent()
            return
        }
        if (node.children.filterIsInstance<PathNode>().isEmpty()) {
            // The listener is cleared before the children are taken out. The crop's parent is read
            // before the crop is detached. Each child's bounds are converted with outsideParent
            // against the crop's bounds before the child joins that parent.
            node.changeListener = null
            val nodeParent = node.parent
            node.removeAllChildren().forEach {
                it.removeFromParent()
                it.bounds.set(it.bounds.outsideParent(node.bounds))
                nodeParent?.addChild(it)
            }
            node.removeFromParent()
            parent?.children?.forEach { it.mode = Mode.INACTIVE }
            removeFromParent()
        }
    }
}
