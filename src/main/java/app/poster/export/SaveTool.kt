package app.poster.export

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaScannerConnection
import app.image.BitmapAllocator
import app.image.ImageStorage
import app.overlay.Overlay
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import util.Logger
import java.io.IOException

class SaveTool(val size: Int) : Overlay {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override var isVisible: Boolean = false

    /**
     * Renders the poster onto a new bitmap and writes it under localPath. It sends RUNNING first,
     * then exactly one SUCCESS or FAILURE. A null channel only skips the reports.
     */
    suspend fun executeAsync(
        poster: Poster,
        localPath: String,
        fileName: String,
        targetSize: Float,
        context: Context,
        channel: Channel<SaveResult>?
    ) {
        channel?.send(SaveResult(SaveStatus.RUNNING, null, null))
        withContext(Dispatchers.IO) {
            try {
                val (node, canvasSize, _, imageType) = poster
                Logger.info("SaveTool", "Saving poster...")
                val bitmap = BitmapAllocator.createBitmapSafe(canvasSize.width, canvasSize.height)
                val canvas = Canvas(bitmap)
                // Scaling is applied to the result of copy(), not to the poster's own node.
                val root = node.copy() as Node
                root.scale(targetSize)
                root.draw(canvas, paint)
                val file = ImageStorage.saveBitmap(
                    bitmap, localPath, "$fileName${imageType.fileExtension}", imageType.compressFormat
                )
                // A null file from saveBitmap goes through the same catch as any other exception,
                // so it reports FAILURE.
                if (file == null) {
                    throw IOException("File saving failed")
                } else {
                    // Registers the file with the media scanner so other apps can see it.
                    MediaScannerConnection.scanFile(context, arrayOf(file.toString()), null, null)
                    Logger.info("SaveTool", "Poster saved")
                    channel?.send(SaveResult(SaveStatus.SUCCESS, file, null))
                }
            } catch (ex: Exception) {
                Logger.info("SaveTool", "Failed to save poster")
                Logger.error(ex)
                channel?.send(SaveResult(SaveStatus.FAILURE, null, null))
            }
        }
    }
}
