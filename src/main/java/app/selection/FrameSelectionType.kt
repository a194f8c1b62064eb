/*
 * Draws a selection as a yellow stroked frame with a small circle on its first corner, then draws
 * every control handle. The canvas is turned by the box's rotation around its center, so the
 * unrotated corner points can be used directly.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.geometry.rotate
import app.handles.ControlHandle
import com.cytavel.data.files.Bounds

object FrameSelectionType : SelectionStyle {

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>
    ) {
        paint.setupPaint(Color.YELLOW, Paint.Style.STROKE, 2 * density)
        val points = bounds.nonRotatedPoints
        val radius = 7 * density
        canvas.save()
        canvas.rotate(bounds.rotation, bounds.center)
        // The two edges leaving the first corner start one radius past it, e.g. 14 px at density
        // 2, so they end at the circle's edge.
        canvas.drawLine(points[0] + radius, points[1], points[2], points[3], paint)
        canvas.drawLine(points[0], points[1] + radius, points[6], points[7], paint)
        canvas.drawLine(points[2], points[3], points[4], points[5], paint)
        canvas.drawLine(points[4], points[5], points[6], points[7], paint)
        canvas.drawCircle(points[0], points[1], radius, paint)

        // Handles are drawn before restore, so they get the same rotation as the frame.
        controlHandles.forEach {
            it.value.draw(canvas, paint, bounds)
        }
        canvas.restore()
    }
}
