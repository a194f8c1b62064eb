package app.selection

import android.view.MotionEvent

// Coordinates of the pointer that triggered the current action.
val MotionEvent.actionX: Float
    get() = getX(actionIndex)

/**
 * Uses actionIndex so multi-touch pointer-down/up events report the pointer that changed.
 */
val MotionEvent.actionY: Float
    get() = getY(actionIndex)
