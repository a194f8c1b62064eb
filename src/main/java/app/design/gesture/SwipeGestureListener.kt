package app.design.gesture

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Turns a horizontal fling into a swipe: right to left is forward, left to right is backward.
 */
class SwipeGestureListener(private val listener: SwipeListener) :
    GestureDetector.SimpleOnGestureListener() {

    // The detector only reports a fling for a gesture whose down event was accepted.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // The first event may be null; no swipe is reported then.
        val start = e1 ?: return false
        val dx = e2.x - start.x
        // Mostly vertical or exactly diagonal flings are not swipes; returning false leaves them
        // unconsumed.
        if (abs(dx) <= abs(e2.y - start.y)) return false
        // Velocity is ignored; the direction comes from the start and end positions.
        if (dx < 0) listener.onSwipeForward() else listener.onSwipeBackward()
        return true
    }

    interface SwipeListener {
        fun onSwipeForward()
        fun onSwipeBackward()
    }
}
