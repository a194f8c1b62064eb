/*
 * Selection box for any ShapeNode, with the same move, remove, rotate and zoom handles as the
 * image box, plus four ShapeScale handles at the edge midpoints. Taps trigger only remove or group
 * handles; drags trigger every handle except remove, the edge handles included. copy wraps a copy
 * of the node in a new box and lets the base class fill in the rest.
 */
package com.cytavel.data.shape.selection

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
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.shape.selection.handles.ShapeScaleBottomControlHandle
import com.cytavel.data.shape.selection.handles.ShapeScaleLeftControlHandle
import com.cytavel.data.shape.selection.handles.ShapeScaleRightControlHandle
import com.cytavel.data.shape.selection.handles.ShapeScaleTopControlHandle

class RectangleSelectionBox(
    node: ShapeNode,
    parent: SelectionBox<*>?,
    density: Float,
    selectionListener: SelectionListener,
    offset: PointF,
    creator: SelectionBox.BoxCreator
) : SelectionBox<ShapeNode>(node, parent, density, selectionListener, offset, creator) {

    init {
        controlHandles[HandlePosition.SURFACE] = MoveHandle(HandlePosition.SURFACE)
        controlHandles[HandlePosition.TOP_LEFT] = RemoveHandle(density, HandlePosition.TOP_LEFT)
        controlHandles[HandlePosition.TOP_RIGHT] = RotateHandle(density, 180F, HandlePosition.TOP_RIGHT)
        controlHandles[HandlePosition.BOTTOM_LEFT] = RotateHandle(density, 0F, HandlePosition.BOTTOM_LEFT)
        controlHandles[HandlePosition.BOTTOM_RIGHT] = ZoomControlHandle(density, HandlePosition.BOTTOM_RIGHT)
        // Each edge midpoint gets its own ShapeScale handle class: top, left, right and bottom.
        controlHandles[HandlePosition.TOP_MID] = ShapeScaleTopControlHandle(density, HandlePosition.TOP_MID)
        controlHandles[HandlePosition.MID_LEFT] = ShapeScaleLeftControlHandle(density, HandlePosition.MID_LEFT)
        controlHandles[HandlePosition.MID_RIGHT] = ShapeScaleRightControlHandle(density, HandlePosition.MID_RIGHT)
        controlHandles[HandlePosition.BOTTOM_MID] = ShapeScaleBottomControlHandle(density, HandlePosition.BOTTOM_MID)
    }

    override fun performClickHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle is RemoveHandle || controlHandle is GroupHandle) {
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    /**
     * Every handle except remove, including the four edge handles, acts on a drag.
     */
    override fun performMoveHandle(event: MotionEvent, controlHandle: ControlHandle) {
        if (controlHandle !is RemoveHandle){
            controlHandle.actionPerformed(event, this, selectionListener)
        }
    }

    /**
     * The parent argument is not used; the copy keeps this box's parent.
     */
    override fun copy(parent: SelectionBox<*>?): RectangleSelectionBox {
        val rectangleSelectionBox: RectangleSelectionBox = RectangleSelectionBox(
            node.copy(),
            this.parent, density, selectionListener, offset, creator
        )
        return super.copy(rectangleSelectionBox) as RectangleSelectionBox
    }

    /**
     * Left empty, so edit does nothing for shape selections.
     */
    override fun edit() {
    }
}
