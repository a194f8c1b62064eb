/*
 * Saves a poster when needed and wraps the file in a share chooser intent. executeAsync either
 * reuses an existing file or runs its own SaveTool into a private buffered channel. It then
 * forwards each save result to the caller's channel, adding a chooser intent to successful ones.
 * createShareIntent exposes the file through a FileProvider URI and tags it with the poster
 * format's content type. It returns null and shows a toast when no activity can handle the intent.
 */
package app.poster.export

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import app.overlay.Overlay
import com.cytavel.data.files.Poster
import com.telvelio.postwrap.R
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import app.tracking.Logger
import java.io.File

class ShareTool(val id: Int) : Overlay {
    /**
     * This private saver runs only when executeAsync gets no existing file.
     */
    private val saveTool = SaveTool(0)

    private var visible = false

    override fun isVisible() = visible

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    private fun createShareIntent(
        poster: Poster,
        authority: String,
        file: File,
        context: Context
    ): Intent? {
        val uri = FileProvider.getUriForFile(context, authority, file)
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, uri)
            type = poster.format.contentType
        }
        // Android 13 and later take the flags wrapped in ResolveInfoFlags; older releases use the
        // int overload.
        val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.queryIntentActivities(
                intent,
                PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong())
            )
        } else {
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        }
        // An empty list means no app can receive the send action, so the user is told and callers
        // get a null intent.
        return if (activities.isEmpty()) {
            Toast.makeText(context, R.string.share_no_app, Toast.LENGTH_SHORT).show()
            null
        } else {
            Intent.createChooser(intent, context.getString(R.string.share_title))
        }
    }

    suspend fun executeAsync(
        file: File?,
        poster: Poster,
        localPath: String,
        fileName: String,
        scale: Float,
        context: Context,
        authority: String,
        channel: Channel<SaveResult>?
    ) {
        // With an already saved file, rendering is skipped and a single SUCCESS is sent with no
        // RUNNING before it; its intent may still be null.
        if (file != null) {
            channel?.send(
                SaveResult(
                    SaveStatus.SUCCESS,
                    file,
                    createShareIntent(poster, authority, file, context)
                )
            )
            return
        }
        Logger.info("ShareTool", "Sharing poster...")
        // UNLIMITED capacity is needed because SaveTool sends RUNNING and a final result before
        // anything reads this channel, so a rendezvous channel would suspend the save forever.
        val fileChannel = Channel<SaveResult>(Channel.UNLIMITED)
        saveTool.executeAsync(
            poster,
            localPath,
            fileName,
            scale,
            context,
            fileChannel
        )
        // Closing after the save returns lets consumeEach drain the buffered results and then stop
        // instead of waiting for more.
        fileChannel.close()
        fileChannel.consumeEach { result ->
            Logger.info(
                "ShareTool",
                "Poster saved now"
            )
            val savedFile = result.file
            // RUNNING and FAILURE pass through with no intent; only a successful save that has a
            // file gets a chooser.
            val saveResult = if (result.status == SaveStatus.SUCCESS && savedFile != null) {
                SaveResult(
                    result.status,
                    savedFile,
                    createShareIntent(poster, authority, savedFile, context)
                )
            } else {
                SaveResult(result.status, savedFile, null)
            }
            // The caller sees results in the order SaveTool produced them, normally RUNNING
            // followed by SUCCESS or FAILURE.
            channel?.send(saveResult)
        }
    }

}
