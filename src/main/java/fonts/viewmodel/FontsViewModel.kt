package fonts.viewmodel

import androidx.lifecycle.LiveData

/**
 * View-facing contract of the add-fonts screen.
 */
interface FontsViewModel {

    fun fontsUrl(): String

    /**
     * Downloads [urls] off the main thread under the temporary name [fileName].
     */
    fun downloadFonts(urls: List<String>, title: String, fileName: String)

    /**
     * Gets the title of each download that finished.
     */
    fun downloadCompleted(): LiveData<String>

    /**
     * Gets the title of each download that failed.
     */
    fun downloadFailed(): LiveData<String>
}
