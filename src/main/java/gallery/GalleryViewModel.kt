/*
 * loadFolder and openFolder start a listing on the IO dispatcher and post its result to folders,
 * which the view observes. onCleared cancels listings that are still running.
 */
package gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.drafts.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

/**
 * Lists the drafts of a gallery folder off the main thread.
 */
class GalleryViewModel(private val repository: Repository) : ViewModel() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val folders = MutableLiveData<List<File>>()

    fun folders(): LiveData<List<File>> = folders

    fun loadFolder(path: String) {
        // Each call runs in its own coroutine. When calls overlap, folders ends up with the list
        // from whichever listing finishes last, and postValue drops any list that is replaced
        // before the main thread reads it.
        scope.launch { folders.postValue(repository.listDrafts(path)) }
    }

    fun openFolder(folder: File) = loadFolder(folder.absolutePath)

    override fun onCleared() {
        scope.cancel()
    }

    class Factory(private val repository: Repository) : ViewModelProvider.NewInstanceFactory() {

        /**
         * modelClass is ignored, and a GalleryViewModel is always returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GalleryViewModel(repository) as T
    }
}
