/*
 * Allocates an ARGB_8888 bitmap; on OutOfMemoryError it logs the requested and reduced sizes and
 * recurses with both sides divided by scaleFactor, which grows by one on each attempt.
 */
package app.image

import android.graphics.Bitmap
import app.tracking.Logger
import java.util.Locale

/**
 * Creates an ARGB_8888 bitmap; on OutOfMemoryError it retries with the size divided by a growing [scaleFactor]
 */
fun createBitmapSafe(width: Int, height: Int, scaleFactor: Float = 1F): Bitmap {
    return try {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    } catch (error: OutOfMemoryError) {
        val nWidth = (width / scaleFactor).toInt()
        val nHeight = (height / scaleFactor).toInt()

        Logger.logExceptionDefaultTag(
            Exception(
                String.format(
                    Locale.US,
                    "OOM on Creating Bitmap - width:%d, height:%d, nWidth:%d, nHeight:%d",
                    width, height, nWidth, nHeight
                ),
                error
            )
        )
        // With the default factor, a 1000x800 request retries at 1000x800 (factor 2), then 500x400
        // (factor 3), then 166x133, each step dividing the already reduced size.
        createBitmapSafe(nWidth, nHeight, scaleFactor + 1)
    }
}
