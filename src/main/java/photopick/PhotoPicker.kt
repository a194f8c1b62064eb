package photopick

import android.content.ActivityNotFoundException
import androidx.activity.result.ActivityResultLauncher
import app.tracking.Logger

object PhotoPicker {
    /**
     * Pick image content, trying OpenDocument first and GetContent as a fallback.
     *
     * @param openDocument (preferred) use OpenDocument
     * @param getContent (in case openDocument not available) use GetContent
     * @param onError called when no picker is available
     */
    fun pickImage(
        openDocument: ActivityResultLauncher<Array<String>>,
        getContent: ActivityResultLauncher<String>,
        onError: () -> Unit
    ) {
        // OpenDocument goes first; GetContent is tried only when it throws
        // ActivityNotFoundException.
        try {
            openDocument.launch(arrayOf("image/*"))
        } catch (e: ActivityNotFoundException) {
            // alternative, in case OpenDocument not available
            try {
                // The same image MIME filter is used, so both pickers offer the same kinds of
                // content.
                getContent.launch("image/*")
            } catch (e: ActivityNotFoundException) {
                // Reached only when both launches fail, so onError runs at most once per call.
                handleNoPicker(onError)
            }
        }
    }

    /**
     * onError runs before the error is logged, so the caller reacts even if logging is slow.
     */
    private fun handleNoPicker(onError: () -> Unit) {
        Logger.infoWithClassName(this, "Pick Photo failed since no picker available")
        onError()
        Logger.logExceptionDefaultTag(NoPickerException("No Activity found to handle Pick Photo"))
    }

    /**
     * Wraps the message so the failure can be logged as an exception.
     */
    private class NoPickerException(detailMessage: String) : Exception(detailMessage)
}
