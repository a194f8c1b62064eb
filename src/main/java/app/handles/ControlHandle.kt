/*
 * Defines what every selection handle does: it reacts to touch events against a selection box,
 * draws itself relative to the box bounds, and reports how far a touch lies from it. HitTest
 * supplies the shared distance measure.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.files.Bounds
import android.view.MotionEvent

interface ControlHandle {

    fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener)

    fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds)

    /**
     * Returns a distance, not a yes/no answer; 0 means the touch is exactly on the handle point.
     */
    fun contains(x: Float, y: Float, selectionBox: Bounds): Float =
        HitTest.distanceToHandle(this, x, y, selectionBox)

    val position: HandlePosition

    object HitTest {
        fun distanceToHandle(handle: ControlHandle, x: Float, y: Float, selectionBox: Bounds): Float {
            val handlePoint = handlePoint(handle.position, selectionBox)
            val distance = Geometry.distance(x, y, handlePoint.x, handlePoint.y)
            return distance.toFloat()
        }
    }
}
