/*
 * Rotates a selection box as the user drags around its center. Touch down records the center, the
 * box's current rotation and the touch point. Each move measures the signed angle swept since the
 * last touch and adds it to currentAngle. The total is snapped near multiples of 45 degrees,
 * applied to the bounds, and the node is turned by the change from the previous snapped angle.
 * draw paints a half-circle arc with an arrowhead at each end, turned by angleOffset.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent
import app.actions.ActionType
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.actionX
import app.selection.actionY
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.data.Node
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

class RotateHandle(scale: Float, private val angleOffset: Float, override val position: HandlePosition): ControlHandle {
    
    /**
     * Drag state carried between events; it is set on ACTION_DOWN, so moves give sensible results
     * only after a down on this handle.
     */
    private var cx = 0f
    private var cy = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var lastAngle = 0f
    /**
     * Raw accumulated angle in [0, 360) that is never snapped, so a drag can leave a snap zone
     * smoothly; lastAngle holds the snapped value last applied to the node.
     */
    private var currentAngle = 0f
    private val path = Path()
    /**
     * Used only by draw for the arc; in actionPerformed the local bounds refers to the box bounds
     * instead.
     */
    private val bounds = RectF()
    private val mRadius = 7 * scale
    private val mSize = 8 * scale
    private val mCircleRadius = 2 * scale

    // Snaps to the nearest multiple of 45 when within 5 degrees of it
    private fun snapAngle(angle: Float): Float {
        // With 43 or 40.5, rem is above 40 and the result rounds up to
        // 45. With 3, rem is 3 and the result drops to 0. With 20, it is returned unchanged.
        val rem = angle % 45
        var quotient = (angle / 45).toInt()
        if (rem > 40) {
            quotient++
        } else if(rem >= 5) {
            return angle
        }
        return quotient * 45f
    }

    /**
     * Turns the node by a delta, not to an absolute angle, and reports the step as transient.
     */
    fun Node.rotateNode(delta: Float, listener: SelectionListener) {
        rotate(delta)
        listener.onTypeChosen(ActionType.TRANSIENT)
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        val x = event.actionX
        val y = event.actionY
        val bounds = box.bounds
        when(event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val center = bounds.center
                cx = center.x
                cy = center.y
                currentAngle = bounds.rotation
                lastAngle = currentAngle
                lastX = x
                lastY = y
            }

            MotionEvent.ACTION_MOVE -> {
                val r1 = sqrt((lastX - cx).toDouble().pow(2) + (lastY - cy).toDouble().pow(2))
                val r2 = sqrt((cx - x).toDouble().pow(2) + (cy - y).toDouble().pow(2))
                val r3 = sqrt((lastX - x).toDouble().pow(2) + (lastY - y).toDouble().pow(2))
                // Law of cosines on the triangle of center, last touch and current touch gives the
                // cosine of the swept angle; acos yields only 0 to 180, so the sign comes from the
                // cross product below.
                val dot = (r1 * r1 + r2 * r2 - r3 * r3) / (2 * r1 * r2)
                var angle = (acos(dot) * (180 / PI)).toFloat()

                // Z component of the cross product of the two center-relative vectors; a negative
                // value means the drag turned the other way, so the angle is negated.
                val c1 = (lastX - cx) * (y - cy) - (lastY - cy) * (x - cx)
                if (c1 < 0) {
                    angle *= -1
                }

                currentAngle += angle
                // Wraps into [0, 360): 350 plus 20 becomes 10, and -5 becomes 355.
                currentAngle %= 360f
                if (currentAngle < 0) {
                    currentAngle += 360f
                }
                // Inputs above 355 snap to 360 rather than 0.
                val newAngle = snapAngle(currentAngle)
                bounds.rotate(newAngle, cx, cy)

                lastX = x
                lastY = y

                // Passing only the change keeps the node in step with the snapped angle: from 0, a
                // raw 3 snaps to 0 and adds nothing, while a raw 7 adds 7.
                box.node.rotateNode(newAngle - lastAngle, listener)

                lastAngle = newAngle
            }

            MotionEvent.ACTION_UP -> {
                AnalyticsTracker.trackItem("click_control_handle", "rotate")
                listener.onTypeChosen(ActionType.UNDOABLE)
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        paint.style = Paint.Style.FILL
        val point = handlePoint(position, selectionBox)
        val x2 = point.x
        val y2 = point.y
        canvas.drawCircle(x2, y2, mCircleRadius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = mCircleRadius
        canvas.drawArc(bounds.apply { set(x2 - mRadius, y2 - mRadius,
                x2 + mRadius, y2 + mRadius) }, angleOffset + 45f, (270f - 45f * 2), false, paint)
        canvas.save()
        canvas.rotate(angleOffset + 45f, x2, y2)
        path.moveTo(x2 + mRadius - mSize / 2, y2)
        path.rLineTo(mSize, 0f)
        path.rLineTo(-mSize / 2, -mSize / 2)
        path.moveTo(x2 + mRadius - mSize / 2, y2)
        path.close()

        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
        path.reset()

        // Turning the canvas by the 180-degree sweep moves the second arrowhead to the far end of
        // the arc; the path is reset after each use so the next shape starts empty.
        canvas.rotate((270f - 45f * 2), x2, y2)
        path.moveTo(x2 + mRadius - mSize / 2, y2)
        path.rLineTo(mSize, 0f)
        path.rLineTo(-mSize / 2, mSize / 2)
        path.moveTo(x2 + mRadius - mSize / 2, y2)
        path.close()

        canvas.drawPath(path, paint)
        path.reset()
        canvas.restore()
    }

    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        return ControlHandle.HitTest.distanceToHandle(this, x, y, selectionBox)
    }
}
