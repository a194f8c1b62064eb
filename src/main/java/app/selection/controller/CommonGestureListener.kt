/*
 * Filters raw gesture callbacks into drag steps for subclasses. A press re-arms the gesture and
 * clears the moved flag, while a multi-finger long press or a cancel disarms it until the next
 * press. Drag callbacks reach onDragMove and onDragComplete only while the gesture is armed.
 */
package app.selection.controller

import android.view.MotionEvent
import app.gestures.GestureListener
import app.tracking.Logger

abstract class CommonGestureListener: GestureListener {

    private val logTag = "CommonGestures"

    private var moved: Boolean = false
    private var enabled = true

    override fun onPress(event: MotionEvent) {
        Logger.debug(logTag, "onPress")
        enabled = true
        moved = false
    }

    final override fun onDrag(downEvent: MotionEvent, moveEvent: MotionEvent) {
        if (enabled) {
            // The first drag step passes the down event, so a subclass sees the gesture's starting
            // point before any move position.
            onDragMove(if (moved) moveEvent else downEvent)
            moved = true
        }
    }

    final override fun onDragEnd(downEvent: MotionEvent, finishEvent: MotionEvent) {
        // Completion fires only after at least one move step, so a press and release with no drag
        // never calls onDragComplete.
        if (enabled && moved) {
            onDragComplete(finishEvent)
        }
    }

    final override fun onLongPress(event: MotionEvent) {
        // Do Nothing
    }

    override fun onMultiLongPress(event: MotionEvent) {
        Logger.debug(logTag, "onMultiLongPress")
        enabled = false
    }

    override fun onCancel() {
        Logger.debug(logTag, "onCancelled")
        enabled = false
    }

    override fun onClick(event: MotionEvent) {
        Logger.debug(logTag, "onClick")
    }

    override fun onDoubleClick(event: MotionEvent) {
        Logger.debug(logTag, "onDoubleClick")
    }

    abstract fun onDragMove(event: MotionEvent)
    abstract fun onDragComplete(event: MotionEvent)
}
