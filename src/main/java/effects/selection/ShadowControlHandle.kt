/*
 * Edits the shadow of path nodes through one corner handle built from two parts. One is a dot
 * above the corner whose height sets the shadow radius. The other is an arc around a circle below
 * the dot, and turning around that circle sets shadow opacity. On touch down the outer handle
 * records the anchor corner; the first move decides which part the gesture drives, and later
 * events go only to that part. Both parts share the anchor and shadowOffset, the upward lift tied
 * to the shadow radius, which draw rereads from the node.
 */
package effects.selection

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.graphics.ColorUtils
import app.actions.ActionType
import app.handles.ControlHandle
import app.handles.Geometry
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.sqrt

internal class ShadowControlHandle(
    density: Float,
    override val position: HandlePosition,
    private val node: PathNode
) : ControlHandle {

    /**
     * alpha is an arc position kept between 200 and 340, and ALPHA_RANGE (140) is both that span
     * and the arc's sweep in degrees. A position of 200 means a fully opaque shadow and 340 a
     * fully transparent one.
     */
    companion object {
        private const val MINIMUM_ALPHA = 200f
        private const val MAXIMUM_ALPHA = 340f
        private const val ALPHA_RANGE = MAXIMUM_ALPHA - MINIMUM_ALPHA
    }

    private val radiusHandle: ControlHandle
    private val alphaHandle: ControlHandle
    /**
     * handleSize is the radius of the arc's circle. It is also the dot's height above the corner
     * when shadowOffset is 0.
     */
    private val handleSize = 24 * density
    private var shadowOffset = 0f

    init {
        alphaHandle = AlphaHandle(density, position, node)
        radiusHandle = RadiusHandle(density, position)
    }

    private var anchorX = 0f
    private var anchorY = 0f
    private var startX = 0f
    private var startY = 0f

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        val localPoint = TouchMapping.toBoundsPoint(event, box.bounds)
        val x = localPoint.x
        val y = localPoint.y
        when (event.actionMasked) {
            // The anchor is stored before the down event is forwarded, because the alpha part
            // measures its starting angle around it. The radius part ignores down events.
            MotionEvent.ACTION_DOWN -> {
                dragMode = 0
                startX = x
                startY = y
                val p = handlePoint(position, box.bounds)
                anchorX = p.x
                anchorY = p.y
                radiusHandle.actionPerformed(event, box, listener)
                alphaHandle.actionPerformed(event, box, listener)
            }

            MotionEvent.ACTION_MOVE -> {
                when (dragMode) {
                    // The first move is not forwarded; it only picks the part. A mostly horizontal
                    // move, ties included, picks opacity, and a mostly vertical one picks radius.
                    // For example, dx 10 and dy 3 give alpha, dx 4 and dy 4 give alpha, and dx 2
                    // and dy 9 give radius.
                    0 -> {
                        val dx = abs(x - startX)
                        val dy = abs(y - startY)
                        dragMode = if (dx >= dy) 2 else 1
                        return
                    }

                    1 -> {
                        radiusHandle.actionPerformed(event, box, listener)
                        return
                    }

                    2 -> {
                        alphaHandle.actionPerformed(event, box, listener)
                        return
                    }

                    else -> return
                }
            }

            // Every gesture end is reported as undoable. It is forwarded only to the part that was
            // dragged, so a tap with no move forwards nothing.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener.onTypeChosen(ActionType.UNDOABLE)
                when (dragMode) {
                    1 -> radiusHandle.actionPerformed(event, box, listener)
                    2 -> alphaHandle.actionPerformed(event, box, listener)
                }
                dragMode = 0
                return
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        val shadow = node.property.shadow
        if (shadow != null) {
            // This reverses the radius drag's mapping: a radius of 1 or less gives offset 0, and a
            // radius of 4 gives 20. Without a shadow, the last offset is kept.
            shadowOffset = if (shadow.radius <= 1f) 0f else shadow.radius * 5f
        }
        radiusHandle.draw(canvas, paint, selectionBox)
        alphaHandle.draw(canvas, paint, selectionBox)
    }

    /**
     * Hit testing uses only the dot and returns the distance from the touch to its centre.
     */
    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        return radiusHandle.contains(x, y, selectionBox)
    }

    private var dragMode = 0 // 0 = none, 1 = radius, 2 = alpha

    private inner class AlphaHandle(
        private val density: Float,
        override val position: HandlePosition,
        private val node: PathNode,
    ) : ControlHandle {

        private val bounds = RectF()

        private var alpha = 230f
        private var lastAngle: Float = 0f

        // Angle (0..360) of the point around (cx, cy), measured from the y axis
        private fun angleOf(x: Float, y: Float, cx: Float, cy: Float): Float {
            val dx = x - cx
            val dy = y - cy
            val dist = sqrt((dx * dx + dy * dy).toDouble())
            // acos gives 0 to 180 measured from +y, and points left of the centre are mirrored to
            // 180 to 360. The value therefore jumps between 0 and 360 as the touch crosses the
            // line straight below the centre.
            val angle = Math.toDegrees(acos(dy / dist))
            return if (dx < 0) (360.0 - angle).toFloat() else angle.toFloat()
        }

        override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
            val localPoint = TouchMapping.toBoundsPoint(event, box.bounds)
            val x = localPoint.x
            val y = localPoint.y
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // This centre matches the arc's circle in draw, which lands shadowOffset above
                    // the anchor once the canvas is translated.
                    lastAngle = angleOf(x, y, anchorX, anchorY - shadowOffset)
                }

                MotionEvent.ACTION_MOVE -> {
                    val currentAngle = angleOf(x, y, anchorX, anchorY - shadowOffset)
                    // alpha moves opposite to the angle, so an angle rise of 10 lowers alpha by
                    // 10. Crossing below the centre makes delta about ±360, which drives alpha
                    // past a limit and clamps it.
                    val delta = currentAngle - lastAngle
                    // Clamp to the arc's range; a value already at the maximum stays there
                    alpha = (alpha - delta)
                        .let { if (it <= MINIMUM_ALPHA) if (alpha != MAXIMUM_ALPHA) MINIMUM_ALPHA else MAXIMUM_ALPHA else it }
                        .let { if (it <= MINIMUM_ALPHA) MINIMUM_ALPHA else it }
                        .let { if (it >= MAXIMUM_ALPHA) MAXIMUM_ALPHA else it }
                    lastAngle = currentAngle
                    // Linear map to 8-bit alpha: 200 gives 255, 270 gives 127 and 340 gives 0.
                    // Each PathNode iterated from box.node that has a shadow keeps its colour's
                    // RGB and takes only this alpha.
                    val shadowAlpha = ((ALPHA_RANGE - (alpha - MINIMUM_ALPHA)) / ALPHA_RANGE * 255).toInt()
                    box.node.filterIsInstance<PathNode>().forEach { pathNode ->
                        pathNode.property.shadow?.apply {
                            color = ColorUtils.setAlphaComponent(color, shadowAlpha)
                        }
                    }
                    listener.onTypeChosen(ActionType.TRANSIENT)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    AnalyticsTracker.trackItem("click_control_handle", "shadow_alpha")
                }
            }
        }

        override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
            return super.contains(x, y, selectionBox)
        }

        override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
            val point = handlePoint(position, selectionBox)
            val x = point.x
            val y = point.y

            val shadow = node.property.shadow
            if (shadow != null) {
                // alpha is reread from the shadow colour on every draw, which reverses the mapping
                // used on move. For example, an alpha component of 127 gives about 270.
                alpha = (1 - Color.alpha(shadow.color) / 255f) * ALPHA_RANGE + MINIMUM_ALPHA
            }

            val totalOffset = handleSize + shadowOffset
            canvas.save()
            canvas.translate(0f, -totalOffset)
            bounds.set(x - handleSize, y, x + handleSize, handleSize * 2 + y)
            // drawArc measures angles clockwise from 3 o'clock. Starting at alpha − 70 and
            // sweeping 140 puts one end at 270, the top where the dot sits, at either limit. At
            // 200 the arc spans 130 to 270, and at 340 it spans 270 to 410.
            val baseAngle = alpha - 70f
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = density * 2
            canvas.drawArc(
                bounds,
                baseAngle,
                ALPHA_RANGE,
                false,
                paint,
            )
            canvas.restore()
        }
    }

    private inner class RadiusHandle(
        density: Float,
        override val position: HandlePosition
    ) : ControlHandle {

        /**
         * This is the drawn dot's radius. The radius set inside the shadow apply block below
         * belongs to the shadow instead.
         */
        private val radius = 6 * density

        override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
            val y = TouchMapping.toBoundsPoint(event, box.bounds).y
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    // The dot follows the finger's height, and x is ignored. With density 2,
                    // handleSize is 48. For anchorY 500 and y 400, off is 52, so the shadow radius
                    // becomes 10.4 and the dot sits 100 above the anchor. Dragging below that
                    // point floors off at 0 and gives radius 1.
                    var off = (anchorY - y) - (handleSize)
                    if (off < 0f) {
                        off = 0f
                    }
                    shadowOffset = off
                    for (n in box.node) {
                        if (n !is PathNode) continue
                        n.property.shadow?.apply {
                            radius = if (off != 0f) off / 5f else 1f
                        }
                    }
                    listener.onTypeChosen(ActionType.TRANSIENT)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    AnalyticsTracker.trackItem("click_control_handle", "shadow_radius")
                }
            }
        }

        override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
            val point = handlePoint(position, selectionBox)
            // The centre is offset the same way draw translates the dot.
            return Geometry.distance(
                x, y,
                point.x, point.y - (handleSize + shadowOffset)
            ).toFloat()
        }

        override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
            val point = handlePoint(position, selectionBox)
            val x = point.x
            val y = point.y
            val totalOffset = handleSize + shadowOffset
            canvas.save()
            canvas.translate(0f, -totalOffset)
            paint.style = Paint.Style.FILL
            canvas.drawCircle(x, y, radius, paint)
            canvas.restore()
        }
    }

}
