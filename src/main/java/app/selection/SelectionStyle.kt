/*
 * Pluggable outline look; SelectionBox passes its style, FrameSelectionType by default, into the
 * strategy's draw call.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import app.handles.ControlHandle
import com.cytavel.data.files.Bounds

interface SelectionStyle {
    fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>
    )
}
