package app.design.gesture

import android.view.ScaleGestureDetector

/**
 * Multiplies the listener's zoom by each pinch step, kept within 1..[MAX_ZOOM], around the pinch
 * focus.
 */
class ZoomGestureListener(private val listener: OnZoomListener) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // Multiplies onto the listener's current scale, so the listener must keep the zoom it is
        // given for steps to add up.
        val zoom = (listener.scale * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
        listener.onZoomChanged(zoom, detector.focusX, detector.focusY)
        return true
    }

    interface OnZoomListener {
        var scale: Float
        fun onZoomChanged(zoomFactor: Float, pivotX: Float, pivotY: Float)
    }

    companion object {
        /**
         * Upper zoom bound; the lower bound is fixed at 1.
         */
        const val MAX_ZOOM = 4f
    }
}
