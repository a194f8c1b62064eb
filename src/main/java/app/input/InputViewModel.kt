/*
 * Contract for the input screen's state. Callers feed it images, texts, orientation chips and
 * ratio choices, and observe the returned LiveData for texts, orientation, the ratio list and
 * draft availability. Calling submit delivers the packed Bundle wrapped in an Event.
 */
package app.input

import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import app.editor.PosterImage
import app.ui.Event

import com.cytavel.data.files.Poster

interface InputViewModel {

    fun addImage(uri: Uri)

    fun addTextField()

    fun getResult(): LiveData<Event<Bundle>>

    fun getTexts(): LiveData<List<String>>

    fun removeImage(uri: Uri)

    fun setRatio(ratio: AspectRatio)

    fun selectOrientation(chipId: Int)

    fun submit(images: List<PosterImage>, screenSize: Poster.Size)

    fun setTexts(texts: List<String>)

    fun selectPortrait()

    fun getRatios(): MutableLiveData<Triple<List<AspectRatioItem>, Boolean, Boolean>>

    fun getOrientation(): LiveData<Pair<Orientation, Boolean>>

    fun hasDrafts(galleryPath: String): LiveData<Boolean>
}
