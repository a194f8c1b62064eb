/*
 * Drags a selection box. On touch down it records the start point and the inverse of the box's
 * rotation about its center. On each move it shifts the box bounds by the screen delta and moves
 * the node by the same delta in the unrotated frame. Moves are reported to the listener as
 * transient, and the lift as undoable.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import app.actions.ActionType
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.actionX
import app.selection.actionY
import app.selection2.SelectionListener
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker

class MoveHandle(override val position: HandlePosition) : ControlHandle {

    private val mPreviousPoint = PointF()
    /**
     * Identity until the first ACTION_DOWN; rebuilt on every down from the rotation at that
     * moment, so it stays fixed for the whole drag.
     */
    private val inverse = Matrix()
    private val point1 = FloatArray(2)
    private val point2 = FloatArray(2)

    private fun moveBounds(bounds: Bounds, x: Float, y: Float, previousPoint: PointF) {
        bounds.movePath(x - previousPoint.x, y - previousPoint.y)
        previousPoint.set(x, y)
    }

    /**
     * Writes into the given array instead of allocating, so each move event reuses point1 and
     * point2.
     */
    private fun mapToLocal(point: FloatArray, x: Float, y: Float) {
        point[0] = x
        point[1] = y
        inverse.mapPoints(point)
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        val x = event.actionX
        val y = event.actionY
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mPreviousPoint.set(x, y)
                val bounds = box.bounds
                val center = PointF(bounds.center.x, bounds.center.y)
                val matrix = Matrix()
                matrix.setRotate(bounds.rotation, center.x, center.y)
                matrix.invert(inverse)
            }

            MotionEvent.ACTION_MOVE -> {
                // Both the previous and the current touch are mapped before moveBounds updates
                // mPreviousPoint, so the local delta uses the old point.
                mapToLocal(point2, mPreviousPoint.x, mPreviousPoint.y)
                mapToLocal(point1, x, y)
                moveBounds(box.bounds, x, y, mPreviousPoint)
                // Because both points go through the same inverse matrix, this difference is the
                // screen delta rotated by minus the box rotation; with rotation 90, a screen delta
                // of (10,0) becomes about (0,-10).
                box.node.move(point1[0] - point2[0], point1[1] - point2[1], true)
                listener.onTypeChosen(ActionType.TRANSIENT)
            }

            MotionEvent.ACTION_UP -> {
                AnalyticsTracker.trackItem("click_control_handle", "move")
                listener.onTypeChosen(ActionType.UNDOABLE)
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {

    }

    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        return ControlHandle.HitTest.distanceToHandle(this, x, y, selectionBox)
    }

}
