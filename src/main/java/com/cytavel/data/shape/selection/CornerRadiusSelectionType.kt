/*
 * Selection style that draws only the CENTER handle, rotated with the bounds about their centre.
 * Other handles in the map are not drawn, and nothing is drawn if there is no CENTER handle.
 */
package com.cytavel.data.shape.selection

import android.graphics.Canvas
import android.graphics.Paint
import app.geometry.rotate
import app.handles.ControlHandle
import app.selection.HandlePosition
import app.selection.SelectionStyle
import com.cytavel.data.files.Bounds

object CornerRadiusSelectionType : SelectionStyle {

    override fun draw(
        canvas: Canvas,
        paint: Paint,
        density: Float,
        bounds: Bounds,
        controlHandles: Map<HandlePosition, ControlHandle>
    ) {
        // Save and restore confine the rotation to this handle.
        canvas.save()
        canvas.rotate(bounds.rotation, bounds.center)
        controlHandles[HandlePosition.CENTER]?.draw(canvas, paint, bounds)
        canvas.restore()
    }
}
