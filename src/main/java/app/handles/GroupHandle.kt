/*
 * Calls group() on the selection box when activated, and is drawn and hit-tested as a filled dot
 * set diagonally up and left of its handle point.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.handles.Geometry.distance
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker

class GroupHandle(scale: Float, override val position: HandlePosition): ControlHandle {

    /**
     * Both sizes grow with scale; at scale 2 the dot has radius 10 and sits 40 up and left of the
     * handle point.
     */
    private val mRadius = 5f * scale
    private val mOffset = 20f * scale

    /**
     * Ignores the event's action and position.
     */
    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        AnalyticsTracker.trackItem("click_control_handle", "group")
        box.group()
    }

    /**
     * Measures to the offset dot center, not the raw handle point, so hit testing matches what
     * draw paints.
     */
    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        val point = handlePoint(position, selectionBox)
        return distance(x, y, point.x - mOffset, point.y - mOffset).toFloat()
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        paint.style = Paint.Style.FILL
        paint.alpha = 255
        val point = handlePoint(position, selectionBox)
        val x = point.x
        val y = point.y
        canvas.drawCircle(x - mOffset, y - mOffset, mRadius, paint)
    }

}
