/*
 * Lets a user drag a shadow offset for path nodes. A down event records the handle's anchor point;
 * each move writes the touch-minus-anchor offset into the shadow of every PathNode under the box
 * and reports a transient action; up or cancel reports an undoable one. Drawing copies the node's
 * shadow back into the stored offset, and hit testing then uses that offset.
 */
package effects.selection

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.handles.ControlHandle
import app.handles.Geometry
import app.actions.ActionType
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import app.tracking.AnalyticsTracker
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.Bounds

class ShadowHandle(
    private val density: Float,
    override val position: HandlePosition,
    private val node: PathNode
) : ControlHandle {

    /**
     * Anchor point of the handle, in the box's unrotated frame, recorded on ACTION_DOWN.
     */
    private var pX = 0f
    private var pY = 0f

    /**
     * Current shadow offset from the anchor. It is set by moves and refreshed by draw, and
     * contains places the handle at anchor plus this offset.
     */
    private var ox = 0f
    private var oy = 0f

    private val strokeWidth = 2 * density
    private val length = 10 * density


    /**
     * The touch is first mapped into the box's unrotated frame, so the offsets below are measured
     * in that frame and not in screen space.
     */
    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        val p = TouchMapping.toBoundsPoint(event, box.bounds)
        val x = p.x
        val y = p.y
        val action = event.actionMasked
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                val p = handlePoint(position, box.bounds)
                pX = p.x
                pY = p.y
            }

            // If the anchor is (100, 50) and the touch moves to (130, 40), the offset becomes (30,
            // -10). Nodes whose shadow is null are left unchanged.
            MotionEvent.ACTION_MOVE -> {
                ox = x - pX
                oy = y - pY
                box.node.filterIsInstance<PathNode>().forEach {
                    it.property.shadow?.x = ox
                    it.property.shadow?.y = oy
                }

                listener.onTypeChosen(ActionType.TRANSIENT)
            }

            // Up and cancel are handled alike, so a cancelled drag still ends as an undoable
            // action.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                AnalyticsTracker.trackItem("click_control_handle", "shadow_position")
                listener.onTypeChosen(ActionType.UNDOABLE)
            }
        }
    }

    /**
     * The distance is measured from the raw x and y to the offset handle point; unlike
     * actionPerformed, this method does not unrotate them.
     */
    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        val p = handlePoint(position, selectionBox)
        return Geometry.distance(x, y, p.x + ox, p.y + oy).toFloat()
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        val p = handlePoint(position, selectionBox)

        // When the shadow is null, the previous offset is kept and the handle is drawn there.
        node.property.shadow?.let {
            ox = it.x
            oy = it.y
        }
        val x = p.x + ox
        val y = p.y + oy

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth

        canvas.drawLine(x - length, y, x + length, y, paint)
        canvas.drawLine(x, y - length, x, y + length, paint)

        canvas.drawCircle(x, y, 6 * density, paint)
    }

}
