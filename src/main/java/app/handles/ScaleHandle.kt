/*
 * Resizes a selection box along one axis as a handle is dragged. Touch down records the touch and
 * a copy of the bounds. Each move hands the touch delta to alterBounds, which stretches the bounds
 * along the anchor's axis, and then scales the node by the ratio of new to previous width and
 * height. The previous touch and previousBounds are refreshed on every move, so each step scales
 * relative to the last one. Subclasses supply the tracking name and may override how the bounds
 * and the node change.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.view.MotionEvent
import app.actions.ActionType
import app.handles.Geometry.distance
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.selection2.SelectionListener
import com.cytavel.data.data.Node
import com.cytavel.data.files.Bounds
import app.tracking.AnalyticsTracker
import kotlin.math.acos

abstract class ScaleHandle(private val anchor: Anchor, scale: Float, override val position: HandlePosition) : ControlHandle {

    private var mXPosPrevious = 0f
    private var mYPosPrevious = 0f
    private val mOffset = 5 * scale
    private var previousBounds: Bounds = Bounds()

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        val action = event.actionMasked
        val actionIndex = event.actionIndex

        // Reads the pointer that triggered the event rather than always pointer 0.
        val x = event.getX(actionIndex)
        val y = event.getY(actionIndex)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                mXPosPrevious = x
                mYPosPrevious = y
                previousBounds = Bounds(box.bounds)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = x - mXPosPrevious
                val dy = y - mYPosPrevious
                alterBounds(box.bounds, dx, dy)

                val width = box.bounds.width()
                val originalWidth = previousBounds.width()
                // Equals the new width divided by the previous width: 100 growing to 120 gives
                // 1.2, and an unchanged height gives 1.
                val scaleX = 1f + (width - originalWidth) / originalWidth
                val height = box.bounds.height()
                val originalHeight = previousBounds.height()
                val scaleY = 1f + (height - originalHeight) / originalHeight
                modifyNode(box.node, scaleX, scaleY)
                listener.onTypeChosen(ActionType.TRANSIENT)

                mXPosPrevious = x
                mYPosPrevious = y

                previousBounds = Bounds(box.bounds)
            }

            MotionEvent.ACTION_UP -> {
                AnalyticsTracker.trackItem("click_control_handle", getAnalyticsHandleName())
                listener.onTypeChosen(ActionType.UNDOABLE)
            }
        }
    }

    abstract fun getAnalyticsHandleName(): String

    /**
     * Projects the drag onto the edge from the first to the second anchor point, then scales the
     * bounds about the midpoint of the second and third points by the new edge length over the
     * old. With an edge of a = 100 and a drag of 10 straight away from the second point along the
     * edge: b = 110, c = 10, cosine -1, angle folded to 0, v = 10, side 110, ratio 1.1. Returns v,
     * or 0 when nothing changed.
     */
    open fun alterBounds(bounds: Bounds, dx: Float, dy: Float): Float {
        val floats = bounds.points
        val firstX = floats[anchor.firstPoint.x]
        val firstY = floats[anchor.firstPoint.y]
        val secondX = floats[anchor.secondPoint.x]
        val secondY = floats[anchor.secondPoint.y]
        val thirdX = floats[anchor.thirdPoint.x]
        val thirdY = floats[anchor.thirdPoint.y]

        val a = distance(firstX, firstY, secondX, secondY)
        val b = distance(secondX, secondY, firstX + dx, firstY + dy)
        val c = distance(firstX, firstY, firstX + dx, firstY + dy)

        // With no movement, c is 0 and b equals a, so this is 0/0; the NaN branch below then
        // returns 0 without touching the bounds.
        var angle = Math.toDegrees(acos((c * c + a * a - b * b) / (2 * c * a)))

        if (angle > 90) {
            angle = 180 - angle
        }

        if (!java.lang.Double.isNaN(angle)) {
            val v = (c * Math.cos(Math.toRadians(angle))).toFloat()
            // If the dragged point ends farther from the second point, the edge grows; otherwise
            // it shrinks.
            val side = if (b > a) {
                a + v
            } else {
                a - v
            }

            // An edge that would end shorter than 40 is refused, and the bounds are left as they
            // were.
            if (side < 40) {
                return 0f
            }
            val ratio = (side / a).toFloat()

            val pivotX = (secondX + thirdX) / 2f
            val pivotY = (secondY + thirdY) / 2f
            when (anchor) {
                Anchor.LEFT, Anchor.RIGHT -> bounds.scalePath(pivotX, pivotY, ratio, 1f)

                Anchor.TOP, Anchor.BOTTOM -> bounds.scalePath(pivotX, pivotY, 1f, ratio)
            }
            return v
        } else {
            return 0f
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        paint.style = Paint.Style.FILL
        val point = handlePoint(position, selectionBox)
        val cx = point.x
        val cy = point.y
        canvas.drawRect(cx - mOffset,
                cy - mOffset,
                cx + mOffset,
                cy + mOffset, paint)
    }

    /**
     * Takes the pivot from the node's own bounds points, so the node scales about the matching
     * point of its own outline.
     */
    open fun modifyNode(node: Node, scaleX: Float, scaleY: Float) {
        val bounds = node.bounds
        val points = bounds.points
        val secondX = points[anchor.secondPoint.x]
        val secondY = points[anchor.secondPoint.y]
        val thirdX = points[anchor.thirdPoint.x]
        val thirdY = points[anchor.thirdPoint.y]
        bounds.scalePath((secondX + thirdX) / 2f, (secondY + thirdY) / 2f, scaleX, scaleY)
    }

    override fun contains(x: Float, y: Float, selectionBox: Bounds): Float {
        return ControlHandle.HitTest.distanceToHandle(this, x, y, selectionBox)
    }

    /**
     * Each entry holds index pairs into bounds.points. firstPoint is the corner the drag is
     * applied to, secondPoint is the other end of the measured edge, and the midpoint of
     * secondPoint and thirdPoint is the fixed pivot.
     */
    enum class Anchor constructor(val firstPoint: Point, val secondPoint: Point, val thirdPoint: Point) {
        LEFT(Point(0, 1), Point(2, 3), Point(4, 5)),
        TOP(Point(0, 1), Point(6, 7), Point(4, 5)),
        RIGHT(Point(2, 3), Point(0, 1), Point(6, 7)),
        BOTTOM(Point(6, 7), Point(0, 1), Point(2, 3));
    }

}
