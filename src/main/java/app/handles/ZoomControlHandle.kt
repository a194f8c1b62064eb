/*
 * Lets the user resize a selected node by dragging a square handle on its selection box.
 * ACTION_DOWN stores the touch point, the box corner at points[4], points[5] and a copy of the
 * node's bounds. Each ACTION_MOVE scales the box path by the drag since the last event. It then
 * rescales the node from the stored bounds by a distance ratio and reports TRANSIENT. ACTION_UP
 * logs the event and reports UNDOABLE, so a move needs an earlier down to set the lateinit
 * initialBounds.
 */
package app.handles

import android.graphics.Canvas
import android.graphics.Paint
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
import kotlin.math.cos
import kotlin.math.sin

class ZoomControlHandle(
		density: Float,
		override val position: HandlePosition
) : ControlHandle {

	/**
	 * Half the side of the drawn square, scaled by density so the handle keeps a steady
	 * on-screen size.
	 */
	private val handleRadius = 5f * density
	/**
	 * Node bounds copied at touch-down; every move rescales from these, so scaling does not
	 * compound across moves.
	 */
	private lateinit var initialBounds: Bounds
	/**
	 * Last touch position, overwritten on each move, so dx and dy are per-event deltas rather than
	 * totals since the down.
	 */
	private var touchX = 0f
	private var touchY = 0f
	/**
	 * The box corner captured at touch-down, the fixed reference that distanceRatio divides by.
	 */
	private var anchorX = 0f
	private var anchorY = 0f

	override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
		paint.style = Paint.Style.FILL
		val handlePoint = handlePoint(position, selectionBox)
		val x = handlePoint.x
		val y = handlePoint.y
		val h = handleRadius
		canvas.drawRect(x - h, y - h, x + h, y + h, paint)
	}

	/**
	 * Both arrays are reused by computeScaleRatio on every move, so no arrays are allocated per
	 * event.
	 */
	private val scratchA = FloatArray(4)
	private val scratchB = FloatArray(4)

	// Scale factor for the drag by (dx, dy), or NaN when the resulting box would get too small
	private fun computeScaleRatio(points: FloatArray, dx: Float, dy: Float): Double {
		Geometry.fillTranslatedTriangle(scratchA, points[4], points[5], points[0], points[1], dx, dy)
		if (scratchA[3].isNaN()) return Double.NaN
		// The drag adds scratchA[2]·cos(scratchA[3] degrees), negated unless scratchA[1] exceeds
		// scratchA[0]. For scratchA = [100, 120, 20, 0] it adds +20, giving a new length of 120.
		val hypotenuseRatio = if (scratchA[1] > scratchA[0]) {
			(scratchA[2] * cos(Math.toRadians(scratchA[3].toDouble()))).toFloat()
		} else {
			(-1 * scratchA[2] * cos(Math.toRadians(scratchA[3].toDouble()))).toFloat()
		}
		val newHypotenuse = (scratchA[0] + hypotenuseRatio).toDouble()
		Geometry.fillTriangle(scratchB, points[4], points[5], points[0], points[1], points[2], points[3])
		if (scratchB[3].isNaN()) return Double.NaN
		// Both projected sides must exceed 40. With length 120 and a 45° angle in scratchB each
		// side is about 84.9, so 120 / 100 = 1.2 is returned.
		val minimumSize = 40f
		val potentialHeight = newHypotenuse * sin(Math.toRadians(scratchB[3].toDouble()))
		val potentialWidth = newHypotenuse * cos(Math.toRadians(scratchB[3].toDouble()))
		if (potentialHeight.toFloat() > minimumSize && potentialWidth.toFloat() > minimumSize) {
			return newHypotenuse / scratchA[0]
		}
		return Double.NaN
	}

	/**
	 * Distance from points[0..1] to the current corner, divided by the distance from points[0..1]
	 * to the touch-down anchor.
	 */
	private fun distanceRatio(points: FloatArray) = (Geometry.distance(points[0], points[1], points[4], points[5]) / Geometry.distance(points[0], points[1], anchorX, anchorY)).toFloat()

	private fun scaleAndNotify(originalBounds: Bounds, node: Node, points: FloatArray, listener: SelectionListener) {
		val ratio = distanceRatio(points)
		if (!ratio.isNaN()) {
			scaleNode(originalBounds, node, ratio)
			listener.onTypeChosen(ActionType.TRANSIENT)
		}
	}

	/**
	 * The node is first multiplied by the saved width over its current width, which returns it to
	 * its touch-down width. It is then scaled by ratio, both times about the saved bounds' first
	 * point.
	 */
	private fun scaleNode(bounds: Bounds, node: Node, ratio: Float) {
		val native = node.bounds.width()

		val scale = bounds.width() / native
		val bounds = bounds.points

		node.scale(scale, bounds[0], bounds[1])
		node.scale(ratio, bounds[0], bounds[1])
	}

	override fun actionPerformed(event: MotionEvent, box: SelectionBox<*>, listener: SelectionListener) {
		val x = event.actionX
		val y = event.actionY
		val bounds = box.bounds
		val points = bounds.points
		when (event.action) {
			MotionEvent.ACTION_DOWN -> {
				touchX = x
				touchY = y
				anchorX = points[4]
				anchorY = points[5]
				initialBounds = Bounds(box.node.bounds)
			}
			MotionEvent.ACTION_MOVE -> {
				val dx = x - touchX
				val dy = y - touchY
				val ratio = computeScaleRatio(points, dx, dy)
				// A NaN ratio leaves the box path untouched, but scaleAndNotify still runs on the
				// current points.
				if (!ratio.isNaN()) {
					bounds.scalePath(points[0], points[1], ratio.toFloat(), ratio.toFloat())
				}
				scaleAndNotify(initialBounds, box.node, points, listener)
				touchX = x
				touchY = y
			}
			MotionEvent.ACTION_UP -> {
				// Logged only on release, once per gesture, never on each move.
				AnalyticsTracker.trackItem("click_control_handle", "zoom")
				listener.onTypeChosen(ActionType.UNDOABLE)
			}
		}
	}
}
