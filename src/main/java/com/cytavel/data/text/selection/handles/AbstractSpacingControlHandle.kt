/*
 * Provides an edge handle whose drag either rescales the text box along one axis or changes
 * spacing, and the choice is made once per gesture. actionPerformed tracks the touch from down
 * through move to up or cancel. Down resets the lock and records the start position and bounds.
 * Each move computes the step since the previous event and the total since touch-down, hands them
 * to handleMove, and reports a transient step. Up or cancel logs the locked mode, if any, and
 * reports one undoable step. Subclasses supply corner indices and the pre-move, scale, space and
 * move steps, and they call getOffset and Bounds.scale as shared geometry with triangle as scratch
 * output.
 */
package com.cytavel.data.text.selection.handles

import app.actions.ActionType
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent
import com.cytavel.data.data.Node
import com.cytavel.data.files.Bounds
import com.cytavel.data.text.TextNode
import app.handles.ControlHandle
import app.handles.Geometry
import app.handles.TriangleSet
import kotlin.math.cos
import app.selection2.SelectionListener
import app.selection.HandlePosition
import app.selection.SelectionBox
import app.selection.handlePoint
import app.tracking.AnalyticsTracker

abstract class AbstractSpacingControlHandle(density: Float, override val position: HandlePosition) : ControlHandle {

    companion object {
        /**
         * These are the lock states for one gesture: UNLOCKED until the first move with a usable
         * angle, then fixed until up or cancel.
         */
        private const val UNLOCKED = 0
        private const val LOCK_SCALE = 1
        private const val LOCK_SPACE = 2
    }

    private var lock = UNLOCKED

    /**
     * Half the side of the drawn square, scaled by display density.
     */
    private val mOffset = 5 * density
    private val mPath: Path = Path()
    /**
     * Reused output buffer for getScaleParameters. handleMove reads index 3 as the intersection
     * angle.
     */
    private val tempFloatScale = FloatArray(4)

    /**
     * The initial position is the touch at ACTION_DOWN and gives the total drag. The previous
     * position is the last event and gives the per-event step.
     */
    private var mXPosInitial: Float = 0f
    private var mYPosInitial: Float = 0f
    private var mXPosPrevious: Float = 0f
    private var mYPosPrevious: Float = 0f

    /**
     * Shared result of the last getOffset call. Callers read side a from it right after calling, so
     * calls must not be interleaved.
     */
    val triangle = TriangleSet(0f, 0f, 0f, Double.NaN)

    /**
     * Box bounds taken after the last event, used as the baseline for the width and height ratios
     * in handleMove.
     */
    private var previousBounds: Bounds = Bounds()

    /**
     * Each Point holds two indices into Bounds.points, the array positions of one corner's x and
     * y, not coordinates.
     */
    internal abstract val scaleLocusPoint: Point
    internal abstract val spaceLocusPoint: Point
    abstract val analyticsScaleHandleName: String
    abstract val analyticsSpaceHandleName: String

    /**
     * Fills tempFloatScale from the scale locus corner, the corner at indices 0 and 1, and the
     * drag. It returns the shared buffer, so the next call overwrites the result.
     */
    private fun getScaleParameters(points: FloatArray, dx: Float, dy: Float): FloatArray {
        val point = scaleLocusPoint
        Geometry.fillTranslatedTriangle(
            tempFloatScale,
            points[point.x],
            points[point.y],
            points[0],
            points[1],
            dx,
            dy
        )
        return tempFloatScale
    }

    private fun handleMove(
        node: TextNode,
        bounds: Bounds,
        dx: Float,
        dy: Float,
        totalX: Float,
        totalY: Float
    ) {
        val points = bounds.points
        val intersectionAngle = getScaleParameters(points, dx, dy)[3].toDouble()

        // A NaN angle leaves the event without effect and, if the gesture is still unlocked, keeps
        // it undecided.
        if (intersectionAngle.isNaN()) return

        // The first usable drag angle of a gesture decides whether it scales or changes spacing
        if (lock == UNLOCKED) {
            // Angles below 45 lock to scaling, and 45 or more lock to spacing. For example, 30
            // scales and 60 changes spacing.
            lock = if (intersectionAngle < 45) LOCK_SCALE else LOCK_SPACE
        }
        if (lock == LOCK_SCALE) {
            // The scale step changes the box bounds in place, and the node is then scaled by the
            // ratio to the previous event. For example, a width of 200 before and 220 after gives
            // 1 + 20/200 = 1.1.
            performScale(bounds, dx, dy).also {
                modifyNode(
                    node,
                    1 + (bounds.width() - previousBounds.width()) / previousBounds.width(),
                    1 + (bounds.height() - previousBounds.height()) / previousBounds.height()
                )
            }
        } else if (lock == LOCK_SPACE) {
            // A node without children that has one character has no gaps to space, so the drag
            // moves the node instead, with the totals since ACTION_DOWN passed along.
            if (!node.hasChildren() && node.characterCount == 1) {
                performMove(node, bounds, dx, dy, totalX, totalY)
                return
            }
            performSpace(node, bounds, dx, dy)
        }
    }

    /**
     * Scales the node's own bounds about the midpoint of corner 0,1 and the space locus corner,
     * then marks the node for layout. Non-text nodes are ignored.
     */
    private fun modifyNode(node: Node, scaleX: Float, scaleY: Float) {
        if (node is TextNode) {
            val bounds = node.bounds
            val points = bounds.points
            val pivotX = (points[0] + points[spaceLocusPoint.x]) / 2
            val pivotY = (points[1] + points[spaceLocusPoint.y]) / 2
            bounds.scalePath(pivotX, pivotY, scaleX, scaleY)
            node.flushMode = Node.FlushMode.LAYOUT
        }
    }

    override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
        // Only these raw actions are matched, so pointer-down and pointer-up events from extra
        // fingers fall through without effect.
        val action = event.action
        val index = event.actionIndex
        val x = event.getX(index)
        val y = event.getY(index)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                lock = UNLOCKED
                mXPosInitial = x
                mYPosInitial = y
                mXPosPrevious = x
                mYPosPrevious = y
                // Resetting the baseline at touch-down makes the first move's ratios compare
                // against the box as it was when the gesture began.
                previousBounds = Bounds(box.bounds)
                performPreMove(box.node as TextNode)
            }
            MotionEvent.ACTION_MOVE -> {
                // dx and dy are the step since the last event, and the totals passed after them
                // are measured from ACTION_DOWN.
                val dx = x - mXPosPrevious
                val dy = y - mYPosPrevious
                handleMove(
                    box.node as TextNode,
                    box.bounds,
                    dx,
                    dy,
                    x - mXPosInitial,
                    y - mYPosInitial
                )
                // Each move is reported as transient, and the whole gesture becomes one undoable
                // step only on up or cancel.
                listener.onTypeChosen(ActionType.TRANSIENT)
                mXPosPrevious = x
                mYPosPrevious = y
                // The baseline for the next move's ratios is taken after this move's changes.
                previousBounds = Bounds(box.bounds)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Analytics records a mode only if the gesture got locked. A gesture without a
                // usable angle logs nothing but is still reported as undoable.
                if (lock == LOCK_SCALE) {
                    AnalyticsTracker.trackItem("click_control_handle", analyticsScaleHandleName)
                } else if (lock == LOCK_SPACE) {
                    AnalyticsTracker.trackItem("click_control_handle", analyticsSpaceHandleName)
                }
                listener.onTypeChosen(ActionType.UNDOABLE)
                lock = UNLOCKED
            }
        }
    }

    /**
     * Builds one path from two rectangles and two arrow heads and fills it in a single drawPath
     * call. mPath is reused and reset on every call.
     */
    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        paint.style = Paint.Style.FILL
        // The arrow heads sit 1.5 times the offset from
        // the centre.
        val arrowOffset = mOffset * 1.5f
        mPath.reset()
        val point = handlePoint(position, selectionBox)
        val x = point.x
        val y = point.y
        // The square has side 2 × mOffset, and the bar is mOffset wide and 3 × mOffset tall. For
        // example, with mOffset 10 the bar spans y ± 15.
        mPath.addRect(x - mOffset, y - mOffset, x + mOffset, y + mOffset, Path.Direction.CW)
        mPath.addRect(x - mOffset / 2, y - arrowOffset, x + mOffset / 2, y + arrowOffset, Path.Direction.CW)
        // The upward head has its base at the bar's top end and its apex mOffset higher, and the
        // second head mirrors it below.
        mPath.moveTo(x - mOffset, y - arrowOffset)
        mPath.rLineTo(mOffset, -mOffset)
        mPath.rLineTo(mOffset, mOffset)
        mPath.rLineTo(-2 * mOffset, 0f)
        mPath.close()
        mPath.moveTo(x - mOffset, y + arrowOffset)
        mPath.rLineTo(mOffset, mOffset)
        mPath.rLineTo(mOffset, -mOffset)
        mPath.rLineTo(-2 * mOffset, 0f)
        mPath.close()
        canvas.drawPath(mPath, paint)
    }

    /**
     * Called once at ACTION_DOWN, before any move of the gesture.
     */
    internal abstract fun performPreMove(node: TextNode)

    internal abstract fun performScale(bounds: Bounds, dx: Float, dy: Float): Float

    /**
     * Called for each move in spacing mode, except for one-character nodes without children, which
     * go to performMove.
     */
    internal abstract fun performSpace(node: TextNode, bounds: Bounds, dx: Float, dy: Float)

    internal abstract fun performMove(node: TextNode, bounds: Bounds, dx: Float, dy: Float, totalX: Float, totalY: Float)

    @Suppress("SameParameterValue")
    protected fun getOffset(x1: Float, y1: Float, x2: Float, y2: Float, dx: Float, dy: Float): Float {
        Geometry.computeTriangle(triangle, x1, y1, x2, y2, x1 + dx, y1 + dy)
        return if (!triangle.angle.isNaN()) {
            val hypotenuse = triangle.c * cos(Math.toRadians(triangle.angle))
            if (triangle.b > triangle.a) hypotenuse.toFloat() else -hypotenuse.toFloat()
        } else {
            0f
        }
    }

    /**
     * Scales along one axis about the midpoint of the c and a corners: LEFT scales x and TOP
     * scales y. A NaN angle gives offset 0 and factor 1, leaving the bounds unchanged.
     */
    fun Bounds.scale(dx: Float, dy: Float, anchor: Anchor) {
        val points = this.points
        val offset = getOffset(
            points[anchor.bOffset.x],
            points[anchor.bOffset.y],
            points[anchor.cOffset.x],
            points[anchor.cOffset.y],
            dx,
            dy
        )
        // The new side length is the old one plus the projected drag. For example, with side a 200
        // and offset 20, the factor is 220/200 = 1.1.
        val scaleOffset = triangle.a + offset
        val scaleByFactor = scaleOffset / triangle.a
        val pivotX = (points[anchor.cOffset.x] + points[anchor.aOffset.x]) / 2
        val pivotY = (points[anchor.cOffset.y] + points[anchor.aOffset.y]) / 2
        when (anchor) {
            Anchor.LEFT -> scalePath(pivotX, pivotY, scaleByFactor, 1f)
            Anchor.TOP -> scalePath(pivotX, pivotY, 1f, scaleByFactor)
        }
    }

    /**
     * Each Point holds the x and y indices of one corner in Bounds.points. Both anchors use corner
     * 0,1 as c and swap the other two, so LEFT measures from corner 2,3 and TOP from corner 6,7.
     */
    enum class Anchor(val bOffset: Point, val cOffset: Point, val aOffset: Point) {
        LEFT(Point(2, 3), Point(0, 1), Point(6, 7)),
        TOP(Point(6, 7), Point(0, 1), Point(2, 3))
    }
}
