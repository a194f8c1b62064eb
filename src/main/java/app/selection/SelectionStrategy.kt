/*
 * Sealed base for the per-mode behavior a SelectionBox delegates to: drawing its bounds and
 * control handles, and finding which handle a touch point falls on within a radius.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import app.handles.ControlHandle
import com.cytavel.data.files.Bounds

sealed class SelectionStrategy {

    abstract fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>,
        selectionType: SelectionStyle
    )

    abstract fun findHandle(
        x: Float,
        y: Float,
        bounds: Bounds,
        touchRadius: Float,
        controlHandles: MutableMap<HandlePosition, ControlHandle>
    ): ControlHandle?
}
