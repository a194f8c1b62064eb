/*
 * Helpers for the picker that test touch actions, check drawing cache eligibility and check
 * whether a point lies inside a bitmap.
 */
package app.picker

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

val MotionEvent.isActionDown: Boolean
    get() = actionMasked == MotionEvent.ACTION_DOWN

val MotionEvent.isActionUp: Boolean
    get() = actionMasked == MotionEvent.ACTION_UP

/**
 * False for ImageViews, which PixelPicker samples directly, and for views whose drawing cache is
 * already on.
 */
val View.canUseDrawingCache: Boolean
    get() = this !is ImageView && !isDrawingCacheEnabled

fun Bitmap.isInside(x: Int, y: Int): Boolean {
    // A 100-pixel-wide bitmap accepts x from 0 to 99.
    return x in 0 until width && y in 0 until height
}
