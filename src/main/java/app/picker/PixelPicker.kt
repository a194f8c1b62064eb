/*
 * Reads the colour under a touch point on a view and reports it to a ColorListener on every touch
 * event. An ImageView is sampled from its bitmap drawable after undoing the image matrix. Any
 * other view is sampled from its drawing cache, which init turns on. Points outside the bitmap
 * give fallbackColor, and an optional TouchListener hears about presses and releases around the
 * pick.
 */
package app.picker

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class PixelPicker(private val view: View, private val listener:ColorListener) {
    // returned when the point lies outside the bitmap
    private var fallbackColor = 0
    var touchListener:TouchListener? = null
    private val matrix = Matrix()

    init {
        // The low-quality drawing cache is enabled only for non-ImageViews that don't already have
        // one, so the cache branch of colorAt has a bitmap to read.
        if (view.canUseDrawingCache) {
            view.isDrawingCacheEnabled = true
            view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_LOW
        }
        attachTouchListener()
    }

    fun colorAt(x: Int, y: Int): Int =
        if (view is ImageView) {
            imageColorAt(view, x, y)
        } else {
            val cache = view.drawingCache
            pixelAt(cache, x, y)
        }

    /**
     * Out-of-range points fall back to fallbackColor, which stays 0 here since nothing in this class
     * assigns it.
     */
    fun pixelAt(bitmap: Bitmap, x: Int, y: Int): Int =
        if (bitmap.isInside(x, y)) {
            bitmap.getPixel(x, y)
        } else {
            fallbackColor
        }

    fun imageColorAt(view: ImageView, x: Int, y: Int): Int {
        val drawable = view.drawable
        return if (drawable is BitmapDrawable) {
            // Inverting the image matrix maps view coordinates back to bitmap pixels. With a scale
            // of 2, a touch at (100, 40) becomes pixel (50, 20).
            view.imageMatrix.invert(matrix)
            val floats = floatArrayOf(x.toFloat(), y.toFloat())
            matrix.mapPoints(floats)
            val bitmap = drawable.bitmap
            pixelAt(bitmap, floats[0].toInt(), floats[1].toInt())
        } else {
            fallbackColor
        }
    }

    fun pickAt(x: Int, y: Int) {
        val pickedColor = colorAt(x, y)
        listener.onColorPicked(pickedColor)
    }

    fun attachTouchListener() {
        // Down, move and up events all trigger a pick. onDown runs before the pick and onUp after
        // it, and returning true consumes the event.
        view.setOnTouchListener { v, event ->
            if (event.isActionDown) touchListener?.onDown(event)
            pickAt(event.x.toInt(), event.y.toInt())
            if (event.isActionUp) touchListener?.onUp(event)
            true
        }
    }


    interface TouchListener {
        fun onDown(event: MotionEvent)
        fun onUp(event: MotionEvent)
    }

    interface ColorListener {
        fun onColorPicked(color: Int)
    }
}
