/*
 * Converts a touch event's action point into the unrotated frame of a Bounds using
 * Geometry.unrotatePoint. toBoundsPoint is the public entry point; ShadowHandle uses it for drag
 * offsets.
 */
package effects.selection

import android.graphics.PointF
import android.view.MotionEvent
import app.handles.Geometry
import app.selection.actionX
import app.selection.actionY
import com.cytavel.data.files.Bounds

object TouchMapping {

    private fun mapToBounds(
        event: MotionEvent,
        bounds: Bounds
    ): PointF {
        val x = event.actionX
        val y = event.actionY
        return Geometry.unrotatePoint(bounds, x, y)
    }


    fun toBoundsPoint(event: MotionEvent, bounds: Bounds): PointF {
        return mapToBounds(event, bounds)
    }

}
