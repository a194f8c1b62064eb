/*
 * Resizes a bitmap so its longer side matches a bound, keeping the aspect ratio: bitmaps with a
 * side over the maximum shrink, and bitmaps with both sides under the minimum grow. scaleToFit
 * picks the target size and passes it to scaleBitmap, which does the scaling and a single fallback
 * at half size.
 */
package app.image

import android.graphics.Bitmap
import app.tracking.Logger

class BitmapScaler {

    /**
     * Scale the bitmap to [scaleWidth] and [scaleHeight]
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int, scaleWidth: Int, scaleHeight: Int): Bitmap {

        // When the size is unchanged the caller gets the very same instance back, not a new
        // bitmap.
        return if (scaleHeight == height && scaleWidth == width) {
            bitmap
        } else {
            try {
                Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false)
            } catch (error: OutOfMemoryError) {
                Logger.logExceptionDefaultTag(error)
                val mScaleWidth = scaleWidth / 2
                val mScaleHeight = scaleHeight / 2
                Logger.debug("BitmapTransformer", "Running out of Memory: scaleWidth/scaleHeight = $mScaleWidth:$mScaleHeight")
                // Example: a failed 1500x2000 target is retried once at 750x1000.
                Bitmap.createScaledBitmap(bitmap, mScaleWidth, mScaleHeight, false)
            }
        }
    }

    /**
     * Scale the bitmap
     */
    fun scaleToFit(bitmap: Bitmap, maxHeightWidth: Int, minHeightWidth: Int): Bitmap {
        val pWidth = bitmap.width
        val pHeight = bitmap.height
        val ratio = (pWidth.toFloat() / pHeight.toFloat()).toDouble()

        val scaleBitmapHeightOrWidth = when {
            // Shrinking is tested first, so a bitmap with any side over the maximum is never
            // grown; 0 means the size is already in range.
            pHeight > maxHeightWidth || pWidth > maxHeightWidth -> maxHeightWidth
            pHeight < minHeightWidth && pWidth < minHeightWidth -> minHeightWidth
            else -> 0
        }

        var scaleWidth = pWidth
        var scaleHeight = pHeight
        if (scaleBitmapHeightOrWidth != 0) {
            // For a portrait 3000x4000 bitmap with maximum 2000, the ratio is 0.75, giving
            // 1500x2000. Squares and landscapes fix the width and divide by the ratio instead.
            if (pHeight > pWidth) {
                scaleHeight = scaleBitmapHeightOrWidth
                scaleWidth = (scaleBitmapHeightOrWidth * ratio).toInt()
            } else {
                scaleWidth = scaleBitmapHeightOrWidth
                scaleHeight = (scaleBitmapHeightOrWidth / ratio).toInt()
            }
        }

        return scaleBitmap(bitmap, pWidth, pHeight, scaleWidth, scaleHeight)
    }

}
