/*
 * Selection strategy for a box in group mode. It draws four corner brackets set outside the box
 * and lets only the TOP_LEFT handle be hit. Drawing uses a canvas turned by the box's rotation, so
 * brackets are placed from the unrotated corners. Hit testing turns the touch back the same way
 * before measuring, and the surface is never returned.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import app.geometry.rotate
import app.handles.ControlHandle
import app.handles.Geometry.unrotatePoint
import com.cytavel.data.files.Bounds

object GroupMode : SelectionStrategy() {
    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>,
        selectionType: SelectionStyle
    ) {
        paint.setupPaint(overlayColor(), Paint.Style.STROKE, 3 * density)
        // At density 2 each bracket point sits 40 px diagonally out from its corner, each arm is
        // 40 px long, the circle radius is 14 and the stroke is 6.
        val cornerLength = 20 * density
        val points = bounds.nonRotatedPoints
        val radius = 7 * density

        canvas.save()
        canvas.rotate(bounds.rotation, bounds.center)
        // First corner: the bracket point is (p0-40, p1-40) at density 2, and its arms run +x and
        // +y back toward the box. The other three corners mirror this with the signs of their
        // offsets.
        canvas.drawLine(
            points[0] - cornerLength, points[1] - cornerLength,
            points[0] - cornerLength + cornerLength, points[1] - cornerLength, paint
        )
        canvas.drawLine(
            points[0] - cornerLength, points[1] - cornerLength,
            points[0] - cornerLength, points[1] - cornerLength + cornerLength, paint
        )
        canvas.drawLine(
            points[2] + cornerLength, points[3] - cornerLength,
            points[2] + cornerLength - cornerLength, points[3] - cornerLength, paint
        )
        canvas.drawLine(
            points[2] + cornerLength, points[3] - cornerLength,
            points[2] + cornerLength, points[3] - cornerLength + cornerLength, paint
        )
        canvas.drawLine(
            points[4] + cornerLength, points[5] + cornerLength,
            points[4] + cornerLength - cornerLength, points[5] + cornerLength, paint
        )
        canvas.drawLine(
            points[4] + cornerLength, points[5] + cornerLength,
            points[4] + cornerLength, points[5] + cornerLength - cornerLength, paint
        )
        canvas.drawLine(
            points[6] - cornerLength, points[7] + cornerLength,
            points[6] - cornerLength + cornerLength, points[7] + cornerLength, paint
        )
        canvas.drawLine(
            points[6] - cornerLength, points[7] + cornerLength,
            points[6] - cornerLength, points[7] + cornerLength - cornerLength, paint
        )
        // The circle marks the first bracket point. Only the TOP_LEFT handle is drawn, and nothing
        // is drawn if that slot is empty.
        canvas.drawCircle(points[0] - cornerLength, points[1] - cornerLength, radius, paint)

        controlHandles[HandlePosition.TOP_LEFT]?.draw(canvas, paint, bounds)
        canvas.restore()
    }

    override fun findHandle(
        x: Float,
        y: Float,
        bounds: Bounds,
        threshold: Float,
        controlHandles: MutableMap<HandlePosition, ControlHandle>
    ): ControlHandle? {
        val handle = controlHandles[HandlePosition.TOP_LEFT] ?: return null
        val (localX, localY) = unrotatePoint(bounds, x, y)
        val distance = handle.contains(localX, localY, bounds)
        // A hit needs a distance strictly below the threshold. Any other touch returns null, even
        // one inside the bounds.
        return handle.takeIf { distance < threshold }
    }
}
