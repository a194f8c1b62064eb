/*
 * Custom view that routes touches by mode. In VIEW mode, gestures go to swipe or scale detectors
 * built from listeners the host supplies. In EDIT mode, they go to a pinch-zoom detector and to an
 * edit touch handler backed by a SelectionController, which also draws the node being edited. Zoom
 * changes update the scale and pivot, redraw the view and are forwarded to an OnTransformListener
 * so another view can follow the same transform. setScaleListener must run before setSize, because
 * setSize uses the lateinit listener that setScaleListener creates.
 */
package com.cytavel.postwrap.design.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.core.view.GestureDetectorCompat
import app.design.gesture.DesignDefaults
import app.design.gesture.ScaleGestureListener
import app.design.gesture.SwipeGestureListener
import app.design.gesture.ZoomGestureListener
import app.edit.EditTouchHandler
import app.selection.BoxChangeListener
import app.selection.Invalidator
import app.selection.SelectionBox
import app.selection.controller.SelectionController
import app.selection2.SelectionListener
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import com.cytavel.data.files.calculateScaleFactor
import kotlin.properties.Delegates

class DesignerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Invalidator, ZoomGestureListener.OnZoomListener, BoxChangeListener {

    private enum class TouchState {
        SCALE, SWIPE
    }

    enum class DesignMode {
        VIEW, EDIT
    }

    interface OnTransformListener {
        fun onTransformChanged(scale: Float, pivotX: Float, pivotY: Float)
    }

    var changeListener: OnTransformListener? = null

    /**
     * Both detectors stay null until their setters run, and dispatchTouch skips them through safe
     * calls until then.
     */
    private var swipeDetector: GestureDetectorCompat? = null
    private var scaleDetector: ScaleGestureDetector? = null
    private lateinit var scaleGestureListener: ScaleGestureListener

    private var pivotX = 0f
    private var pivotY = 0f
    /**
     * Drives onZoomChanged through ZoomGestureListener and is only fed events in EDIT mode.
     */
    private val zoomDetector = ScaleGestureDetector(context, ZoomGestureListener(this))

    private val designController = SelectionController(resources.displayMetrics.density, this)
    private val editTouchHandler =
        EditTouchHandler(resources.displayMetrics.density, designController)

    private var touchState = TouchState.SWIPE

    /**
     * Any mode change triggers a redraw, because onDraw draws only in EDIT mode.
     */
    var mode: DesignMode by Delegates.observable(DesignMode.VIEW) { _, _, _ ->
        invalidate()
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.style = Paint.Style.FILL
        paint.color = Color.GREEN
        // Turns off the double-tap-and-drag zoom, so only a two-finger pinch changes the zoom.
        zoomDetector.setQuickScaleEnabled(false)
    }

    private var posterSize: Poster.Size = DesignDefaults.defaultSize()

    private fun dispatchTouch(event: MotionEvent) {
        // Two or more pointers switch the state to SCALE, and it stays there until UP or CANCEL,
        // even if one finger lifts early. The rest of a pinch therefore never reaches the swipe
        // detector. The final UP resets the state first, so that event goes to the swipe detector.
        if (event.pointerCount >= 2) {
            touchState = TouchState.SCALE
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            touchState = TouchState.SWIPE
        }
        when (touchState) {
            TouchState.SCALE -> scaleDetector?.onTouchEvent(event)
            TouchState.SWIPE -> swipeDetector?.onTouchEvent(event)
        }
    }

    override fun onZoomChanged(zoomFactor: Float, pivotX: Float, pivotY: Float) {
        this.scale = zoomFactor
        this.pivotX = pivotX
        this.pivotY = pivotY
        invalidate()
        // The listener receives the same values just stored here, so a follower view zooms around
        // the same pivot.
        changeListener?.onTransformChanged(scale, pivotX, pivotY)
    }

    fun addNode(node: Node) {
        // When posterSize is empty the node is dropped. Otherwise the poster is scaled by the
        // factor from calculateScaleFactor, centred in this view, and the node is placed at its
        // top-left corner. For example, a view 1080 wide with a scaled poster 900 wide gives
        // startX 90. The result depends on width and height, so it is only meaningful after
        // layout.
        if (posterSize.isNotEmpty()) {
            val dimen = posterSize.times(
                calculateScaleFactor(
                    posterSize,
                    Poster.Size(this.width, this.height)
                )
            )
            val startX = (this.width - dimen.width) / 2f
            val startY = (this.height - dimen.height) / 2f
            designController.setNode(node, startX, startY)
            invalidate()
        }
    }

    fun setSize(width: Int, height: Int) {
        // Throws if setScaleListener has not run yet, because scaleGestureListener is lateinit.
        scaleGestureListener.setBounds(width, height)
        posterSize = Poster.Size(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        if (mode == DesignMode.EDIT) {
            // Scales around the zoom pivot before drawing, so the selection follows the current
            // zoom.
            canvas.scale(scale, scale, pivotX, pivotY)
            designController.draw(canvas, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (mode) {
            DesignMode.VIEW -> dispatchTouch(event)
            DesignMode.EDIT -> {
                // A pinch in edit mode also zooms the view; in view mode it resizes the poster.
                zoomDetector.onTouchEvent(event)
                dispatchEditTouch(event)
            }
        }
        // Consumes every event so that this view keeps receiving the rest of each gesture.
        return true
    }

    fun setScaleListener(scaleListener: ScaleGestureListener.Listener) {
        // Builds a fresh listener and detector on each call. setSize later sets the bounds on this
        // listener.
        scaleGestureListener = ScaleGestureListener(400, 4000, scaleListener)
        scaleDetector = ScaleGestureDetector(context, scaleGestureListener)
    }

    private fun dispatchEditTouch(event: MotionEvent) {
        editTouchHandler.handle(event)
    }

    /**
     * Current zoom factor, written by onZoomChanged and applied to the canvas in onDraw.
     */
    override var scale: Float = 1f

    override fun onBoxChanged(node: SelectionBox<*>) {
        // Passes box changes straight to the controller that owns the selection.
        designController.onBoxChanged(node)
    }

    fun getSelectionFlow() = designController.selectionFlow

    fun setSelectionListener(listener: SelectionListener) {
        designController.setSelectionListener(listener)
    }

    fun setSwipeListener(swipeListener: SwipeGestureListener.SwipeListener) {
        // Replaces any earlier swipe detector, so only the latest listener receives swipes.
        swipeDetector = GestureDetectorCompat(context, SwipeGestureListener(listener = swipeListener))
    }
}
