package app.gestures

import android.view.MotionEvent

/**
 * Gestures that EditTouchHandler makes out of raw touches.
 */
interface GestureListener {
    /**
     * Sent on every down, before a click, drag or long press is known.
     */
    fun onPress(event: MotionEvent)

    /**
     * Called for every move once the finger passed the slop; downEvent is the press.
     */
    fun onDrag(downEvent: MotionEvent, moveEvent: MotionEvent)
    fun onDragEnd(downEvent: MotionEvent, finishEvent: MotionEvent)
    fun onLongPress(event: MotionEvent)

    /**
     * A long press with two or more fingers down.
     */
    fun onMultiLongPress(event: MotionEvent)
    /**
     * Sent only after a press was reported; no click or drag end follows.
     */
    fun onCancel()
    fun onClick(event: MotionEvent)
    /**
     * Takes the place of a second onClick; the first tap's onClick has already been sent.
     */
    fun onDoubleClick(event: MotionEvent)
}
