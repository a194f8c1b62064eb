/*
 * Creates the add-fonts view model around the given FontDownloader.
 */
package fonts.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import font.download.FontDownloader

class FontsViewModelFactory(private val fontDownloader: FontDownloader) :
    ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so any requested class gets a FontsViewModelImpl.
        return FontsViewModelImpl(fontDownloader) as T
    }
}
