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
 * True only for views that are not ImageViews and whose cache is not already on.
 */
val View.canUseDrawingCache: Boolean
    get() = this !is ImageView && !isDrawingCacheEnabled

fun Bitmap.isInside(x: Int, y: Int): Boolean {
    // Row and column 0 count as outside; a 100-pixel-wide bitmap accepts x from 1 to 99.
    return x in 1..width - 1 && y in 1..height - 1
}
