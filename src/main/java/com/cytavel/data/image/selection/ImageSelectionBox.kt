/*
 * Selection box for an ImageNode that installs five handles: move on the surface, remove at
 * top-left, rotate at top-right and bottom-left, and zoom at bottom-right. Taps trigger only
 * remove or group handles, while drags trigger any handle except remove, so the remove handle acts
 * on a click and never on a drag. copy builds a new box around a copy of the node and lets the
 * base class fill in the rest.
 */
package com.cytavel.data.image.selection

import android.graphics.PointF
import android.view.MotionEvent
import app.handles.ControlHandle
import app.handles.GroupHandle
import app.handles.MoveHandle
import app.handles.RemoveHandle
import app.handles.RotateHandle
import app.handles.ZoomControlHandle
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection2.SelectionListener
import com.cytavel.data.image.ImageNode

class ImageSelectionBox(
    node: ImageNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<ImageNode>(node, parent, density, selectionListener, offset, creator) {

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_LEFT] = RemoveHandle(density, HandlePosition.TOP_LEFT)
        // The two rotate handles differ only in their angle argument, 180F here and 0F at
        // bottom-left.
        controlHandles[HandlePosition.TOP_RIGHT] = RotateHandle(density, 180F, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] = RotateHandle(density, 0F, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] = ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
    }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle !is RemoveHandle){
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    /**
     * The parent argument is not used; the copy keeps this box's parent.
     */
    override fun copy(parent: SelectionBox<*>?): ImageSelectionBox {
        val imageSelectionBox: ImageSelectionBox = ImageSelectionBox(
            node.copy(), this.parent, density, selectionListener, offset, creator
        )
        return super.copy(imageSelectionBox) as ImageSelectionBox
    }

    /**
     * Left empty, so edit does nothing for image selections.
     */
    override fun edit() {
    }
}
