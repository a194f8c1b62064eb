/*
 * Tracks one touch sequence at a time, from ACTION_DOWN to ACTION_UP or ACTION_CANCEL. It keeps
 * copies of the down event and the latest event, so the listener and the delayed long press can
 * still read them after the platform recycles the originals. A posted runnable fires the long
 * press unless a move past the slop, a lift or a cancel removes it first. A double click is found
 * by comparing each down with the time and place of the last single click.
 */
package app.edit

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.gestures.GestureListener
import kotlin.math.hypot

/**
 * Turns the raw touches of the edit mode into GestureListener calls: press, drag, click, double
 * click, long press (multi-finger when two or more pointers are down) and cancel.
 */
class EditTouchHandler(density: Float, private val listener: GestureListener) {

    @Suppress("DEPRECATION")
    private val touchSlop = ViewConfiguration.getTouchSlop() * density

    /** The platform's double-tap slop is 100 dp. */
    private val doubleTapSlop = 100 * density
    /**
     * Bound to the main looper, so the long-press runnable runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var downEvent: MotionEvent? = null
    private var lastEvent: MotionEvent? = null
    private var dragging = false
    private var longPressed = false
    private var doubleTap = false
    private var lastTapUpTime = 0L
    private var lastTapX = 0f
    private var lastTapY = 0f

    private val longPress = Runnable {
        val event = lastEvent ?: return@Runnable
        longPressed = true
        // Reads the latest kept event, so a second finger that went down before the timeout turns
        // this into a multi-finger long press.
        if (event.pointerCount >= 2) listener.onMultiLongPress(event) else listener.onLongPress(event)
    }

    fun handle(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                handler.removeCallbacks(longPress)
                // A down is a second tap only within the double-tap timeout after the last single
                // click's up and within doubleTapSlop of where it was. Resetting lastTapUpTime to
                // 0 after a double click keeps a third tap from matching.
                doubleTap = event.eventTime - lastTapUpTime <= ViewConfiguration.getDoubleTapTimeout() &&
                        hypot(event.x - lastTapX, event.y - lastTapY) <= doubleTapSlop
                dragging = false
                longPressed = false
                downEvent?.recycle()
                downEvent = MotionEvent.obtain(event)
                keep(event)
                listener.onPress(event)
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            }

            MotionEvent.ACTION_POINTER_DOWN -> keep(event)

            MotionEvent.ACTION_MOVE -> {
                val down = downEvent ?: return
                keep(event)
                // Measures from the first pointer's down position. For example, with a touchSlop
                // of 16, a move of (12, 12) is 16.97 away and starts the drag.
                if (!dragging && hypot(event.x - down.x, event.y - down.y) > touchSlop) {
                    dragging = true
                    handler.removeCallbacks(longPress)
                }
                if (dragging) listener.onDrag(down, event)
            }

            MotionEvent.ACTION_UP -> {
                val down = downEvent ?: return
                handler.removeCallbacks(longPress)
                if (dragging) {
                    listener.onDragEnd(down, event)
                } else if (!longPressed) {
                    if (doubleTap) {
                        lastTapUpTime = 0L
                        listener.onDoubleClick(event)
                    } else {
                        lastTapUpTime = event.eventTime
                        lastTapX = event.x
                        lastTapY = event.y
                        listener.onClick(event)
                    }
                }
                reset()
            }

            MotionEvent.ACTION_CANCEL -> {
                handler.removeCallbacks(longPress)
                // onCancel is called only when a press was reported for this sequence.
                if (downEvent != null) listener.onCancel()
                reset()
            }
        }
    }

    private fun keep(event: MotionEvent) {
        lastEvent?.recycle()
        lastEvent = MotionEvent.obtain(event)
    }

    private fun reset() {
        downEvent?.recycle()
        downEvent = null
        lastEvent?.recycle()
        lastEvent = null
    }
}
