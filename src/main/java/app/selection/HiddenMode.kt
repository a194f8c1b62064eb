/*
 * Selection strategy for hidden boxes. It draws nothing and never returns a handle, so a hidden
 * box is neither shown nor hit.
 */
package app.selection

import android.graphics.Canvas
import android.graphics.Paint
import app.handles.ControlHandle
import com.cytavel.data.files.Bounds

object HiddenMode : SelectionStrategy() {

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>,
        selectionType: SelectionStyle
    ) = Unit

    /**
     * Returns null even for touches inside the bounds.
     */
    override fun findHandle(
        x: Float,
        y: Float,
        bounds: Bounds,
        threshold: Float,
        controlHandles: MutableMap<HandlePosition, ControlHandle>
    ): ControlHandle? = null
}
