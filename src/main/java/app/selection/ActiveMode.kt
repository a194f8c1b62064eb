package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import app.handles.ControlHandle
import app.handles.Geometry.unrotatePoint
import com.cytavel.data.files.Bounds

/**
 * Selection mode for the active box: drawing is handed to the box's SelectionStyle, and any handle
 * can be hit, not just the surface.
 */
object ActiveMode : SelectionStrategy() {

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>,
        selectionType: SelectionStyle
    ) {
        selectionType.draw(canvas, paint, density, bounds, controlHandles)
    }

    override fun findHandle(
        x: Float,
        y: Float,
        bounds: Bounds,
        threshold: Float,
        controlHandles: MutableMap<HandlePosition, ControlHandle>
    ): ControlHandle? {
        // The surface is picked unless another handle lies within the threshold
        var position: HandlePosition? = if (bounds.contains(x, y)) HandlePosition.SURFACE else null
        var minDistance = threshold
        controlHandles
            .filterNot { it.key == HandlePosition.SURFACE }
            .forEach {
                // The touch point is unrotated into the box's local frame, so handle hit tests
                // work on the non-rotated geometry.
                val (localX, localY) = unrotatePoint(bounds, x, y)
                val distance = it.value.contains(localX, localY, bounds)
                // A handle must be closer than both the threshold and the best match so far, so
                // the nearest handle wins over the surface.
                if (distance < threshold && distance < minDistance) {
                    position = it.value.position
                    minDistance = distance
                }
            }
        // Null when the touch is outside the bounds and no handle is within the threshold.
        return position?.let { controlHandles[it] }
    }
}
