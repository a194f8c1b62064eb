package app.design.gesture

import android.view.ScaleGestureDetector

/**
 * Scales the poster size with a pinch, keeping its aspect ratio, so that neither side leaves
 * [min]..[max] (where the ratio allows it). The size reached is reported while pinching and once
 * more when the pinch ends.
 */
class ScaleGestureListener(
    private val min: Int,
    private val max: Int,
    private val listener: Listener
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    /**
     * Zero until setBounds is called; onScaleBegin refuses pinches until both sides are positive.
     */
    private var width = 0
    private var height = 0
    /**
     * Product of every scale step since the pinch began.
     */
    private var factor = 1f

    /**
     * The poster size a pinch starts from.
     */
    fun setBounds(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        factor = 1f
        // Refusing the pinch here also keeps the clamp bounds from dividing by zero and becoming
        // infinite.
        return width > 0 && height > 0
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        factor *= detector.scaleFactor
        listener.onScaleChanged(scaledWidth(), scaledHeight())
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        listener.onScaleEnd(scaledWidth(), scaledHeight())
    }

    /**
     * The maximum is applied first, so when the ratio makes both bounds unreachable the minimum
     * wins. Example: 400x800 with min 100 and max 1000 allows factors 0.25 to 1.25.
     */
    private fun clampedFactor(): Float = factor
        .coerceAtMost(max.toFloat() / maxOf(width, height))
        .coerceAtLeast(min.toFloat() / minOf(width, height))

    /**
     * Both sides use the same clamped factor, so the aspect ratio holds up to rounding.
     */
    private fun scaledWidth() = Math.round(width * clampedFactor())

    private fun scaledHeight() = Math.round(height * clampedFactor())

    interface Listener {
        /**
         * The size the pinch has reached so far.
         */
        fun onScaleChanged(width: Int, height: Int)

        /**
         * The size the pinch ended with.
         */
        fun onScaleEnd(width: Int, height: Int)
    }
}
