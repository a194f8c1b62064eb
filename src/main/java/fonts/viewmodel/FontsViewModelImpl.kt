/*
 * Runs font downloads on coroutines and reports each result as a title on one of two LiveData
 * streams. A success posts to completed, any Exception is logged and posts to failed, and
 * onCleared cancels work that is still running.
 */
package fonts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.tracking.Logger
import font.download.FontDownloader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FontsViewModelImpl(private val fontDownloader: FontDownloader) : ViewModel(), FontsViewModel {

    /**
     * Downloads block on HTTP, so they run on the IO dispatcher; cancelled with the view model.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val completed = MutableLiveData<String>()
    private val failed = MutableLiveData<String>()

    override fun fontsUrl(): String = fontDownloader.buildFontsUrl()

    override fun downloadFonts(urls: List<String>, title: String, fileName: String) {
        scope.launch {
            try {
                fontDownloader.downloadFonts(urls, fileName)
                // postValue is needed because this runs on an IO thread. Titles posted before the
                // main thread delivers the first one are merged, so only the last of them reaches
                // observers.
                completed.postValue(title)
            } catch (e: Exception) {
                Logger.logException("FontDownload", "$title failed", e)
                failed.postValue(title)
            }
        }
    }

    override fun downloadCompleted(): LiveData<String> = completed

    override fun downloadFailed(): LiveData<String> = failed

    override fun onCleared() {
        scope.cancel()
    }
}
