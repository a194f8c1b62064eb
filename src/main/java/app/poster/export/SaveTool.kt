/*
 * Renders a poster into a bitmap and writes it to storage, reporting progress over an optional
 * channel. executeAsync first sends RUNNING, then switches to the IO dispatcher to draw a scaled
 * copy of the poster's root node. It saves the image with the poster type's extension and
 * compression format and asks the media scanner to index the file. It ends by sending SUCCESS with
 * the file, or FAILURE with no file.
 */
package app.poster.export

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaScannerConnection
import app.image.createBitmapSafe
import app.image.saveBitmap
import app.overlay.Overlay
import com.cytavel.data.files.Poster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import app.tracking.Logger
import java.io.IOException

class SaveTool(val id: Int) : Overlay {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var visible = false

    override fun isVisible() = visible

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    suspend fun executeAsync(
        poster: Poster,
        localPath: String,
        fileName: String,
        scale: Float,
        context: Context,
        channel: Channel<SaveResult>?
    ) {
        // RUNNING is sent before the switch to the IO dispatcher, so on a rendezvous channel the
        // save does not start until someone receives it.
        channel?.send(SaveResult(SaveStatus.RUNNING, null, null))
        withContext(Dispatchers.IO) {
            try {
                // Destructuring takes the poster's first, second and fourth components and ignores
                // the third.
                val (node, canvasSize, _, imageType) = poster
                Logger.info("SaveTool", "Saving poster...")
                val bitmap = createBitmapSafe(canvasSize.width, canvasSize.height)
                val canvas = Canvas(bitmap)
                // Scaling is applied to the value returned by copy, not to node itself.
                val root = node.copy()
                // The factor is scale times the bitmap-to-canvas width ratio: with scale 2, a
                // 1000-wide canvas and a 1000-wide bitmap, it is 2 * 1000 / 1000 = 2.
                root.scale(scale * bitmap.width / canvasSize.width)
                root.draw(canvas, paint)
                val file = bitmap.saveBitmap(
                    localPath, "$fileName${imageType.fileExtension}", imageType.compressFormat
                )
                // A null return from saveBitmap is turned into an exception so it reaches the same
                // FAILURE path as other errors.
                if (file == null) {
                    throw IOException("File saving failed")
                } else {
                    MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, null)
                    Logger.info("SaveTool", "Poster saved")
                    channel?.send(SaveResult(SaveStatus.SUCCESS, file, null))
                }
            } catch (ex: Exception) {
                Logger.info("SaveTool", "Failed to save poster")
                Logger.logExceptionDefaultTag(ex)
                // Errors are logged and reported only through the channel and never rethrown, so
                // with a null channel the caller gets no sign of failure.
                channel?.send(SaveResult(SaveStatus.FAILURE, null, null))
            }
        }
    }
}
