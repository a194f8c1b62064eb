/*
 * Draws an inactive box as a thin outline of its bounds path and lets only its surface be picked.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import app.handles.ControlHandle
import com.cytavel.data.files.Bounds

object InactiveMode : SelectionStrategy() {

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>,
        selectionType: SelectionStyle
    ) {
        // The stroke is one pixel per density unit, e.g. 3 px at density 3.
        paint.setupPaint(overlayColor(), Paint.Style.STROKE, 1 * density)
        canvas.drawPath(bounds.path, paint)
    }

    /**
     * SURFACE is returned only for touches inside the bounds, and the result is null when no
     * SURFACE handle is registered.
     */
    override fun findHandle(
        x: Float,
        y: Float,
        bounds: Bounds,
        threshold: Float,
        controlHandles: MutableMap<HandlePosition, ControlHandle>
    ): ControlHandle? = if (bounds.contains(x, y)) controlHandles[HandlePosition.SURFACE] else null
}
