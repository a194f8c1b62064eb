/*
 * Keeps the input screen's texts, image URIs, orientation and ratio, and publishes them through
 * LiveData for the screen to render. Adding an image clears the ratio list and marks orientation
 * as not selectable. Removing the last image brings the list back, and choosing a chip republishes
 * it with per-orientation flags. The chosen ratio and orientation shape the poster size only while
 * no image is present. On submit, blank texts are dropped, right-to-left texts are converted, the
 * result is reported to TextCheck, and a Bundle of texts, images and size is posted as an Event.
 */
package app.input

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import androidx.core.text.BidiFormatter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import app.bidi.BidiText
import app.check.TextCheck
import app.editor.PosterImage
import app.ui.Event
import app.input.AspectRatio.SD_SVGA
import app.input.Orientation.LANDSCAPE
import app.input.Orientation.PORTRAIT
import app.input.Orientation.WALLPAPER
import app.drafts.Repository

import com.cytavel.data.files.Poster
import com.telvelio.postwrap.R

import java.io.Serializable

class InputViewModelImpl(private val repository: Repository) :
    ViewModel(), InputViewModel {

    /**
     * Starts with one empty entry. Empty and blank entries are dropped at submit, so this
     * placeholder never reaches the result.
     */
    private val texts: MutableList<String> = mutableListOf("")
    private val imageUris: MutableList<Uri> = mutableListOf()

    private var orientation: Orientation = PORTRAIT
    private var ratio: AspectRatio = SD_SVGA

    private val textsLiveData = MutableLiveData<List<String>>()
    private val orientationLiveData =
        MutableLiveData<Pair<Orientation, Boolean>>()
    private val ratiosLiveData =
        MutableLiveData<Triple<List<AspectRatioItem>, Boolean, Boolean>>()
    private val resultLiveData = MutableLiveData<Event<Bundle>>()

    /**
     * Uses setValue, so this must run on the main thread. The flags in both published values are
     * false while any image is present.
     */
    override fun addImage(uri: Uri) {
        imageUris.add(uri)
        orientationLiveData.value =
            Pair(orientation, false)
        ratiosLiveData.value =
            Triple(emptyList(), false, false)
    }

    override fun addTextField() {
        texts.add("")
        // Posts the backing list itself rather than a copy, so observers hold a reference that a
        // later setTexts changes in place.
        textsLiveData.postValue(texts)
    }

    /**
     * Removing the last image restores the ratio list with the current ratio selected; the flags
     * depend on the stored orientation.
     */
    override fun removeImage(uri: Uri) {
        // remove drops only the first matching URI. If the same URI was added twice, one removal
        // leaves the other, and the early return keeps the ratio list hidden.
        imageUris.remove(uri)
        if (imageUris.isNotEmpty()) return
        orientationLiveData.value = Pair(orientation, true)
        val aspectRatios = AspectRatios.getRatios().map { AspectRatioItem(it, it == ratio) }
        // Example: after the wallpaper chip, this publishes the full list with both flags false,
        // while selectOrientation publishes an empty list for wallpaper.
        ratiosLiveData.value = Triple(
            aspectRatios, orientation == PORTRAIT, orientation != WALLPAPER
        )
    }

    /**
     * Stores the ratio without republishing, so the selection mark shows only on the next
     * ratio-list publish.
     */
    override fun setRatio(ratio: AspectRatio) {
        this.ratio = ratio
    }

    override fun selectOrientation(chipId: Int) {
        // The first flag is true only for portrait, and the third is false only for wallpaper. An
        // unknown id throws before any state changes.
        when (chipId) {
            R.id.chip_landscape -> {
                ratiosLiveData.value = Triple(
                    AspectRatios
                        .getRatios()
                        .map { AspectRatioItem(it, it == ratio) },
                    false,
                    true
                )
                orientation = LANDSCAPE
            }
            R.id.chip_portrait -> {
                ratiosLiveData.value = Triple(
                    AspectRatios
                        .getRatios()
                        .map { AspectRatioItem(it, it == ratio) },
                    true,
                    true
                )
                orientation = PORTRAIT
            }
            R.id.chip_wallpaper -> {
                ratiosLiveData.value = Triple(emptyList(), false, false)
                orientation = WALLPAPER
            }
            else -> throw IllegalArgumentException("Wrong id = $chipId")
        }
        // Published too, so a recreated screen checks the chosen chip again.
        orientationLiveData.value = Pair(orientation, true)
    }

    override fun submit(images: List<PosterImage>, screenSize: Poster.Size) {
        // isBlank already covers empty strings, so ["Hi", "", "  "] becomes ["Hi"].
        val list = texts.filter { it.isNotEmpty() && !it.isBlank() }
        val texts = normalizeTexts(list)
        checkTexts(texts)
        val bundle = Bundle().apply {
            // Relies on the runtime list from map being Serializable; any other list class would
            // make this cast throw.
            putSerializable("INPUT_TEXT_LIST", texts as Serializable)
            // The caller must pass an ArrayList of Parcelable images, or this cast throws
            // ClassCastException.
            putParcelableArrayList("INPUT_IMAGE", images as ArrayList<out Parcelable>)
            putParcelable("INPUT_POSTER_SIZE", resolveScreenSize(screenSize))
        }
        // postValue lets submit be called from any thread; delivery happens later on the main
        // thread.
        resultLiveData.postValue(Event(bundle))
    }

    /**
     * With ratio SD_SVGA (800×600) and no images, portrait gives Poster.Size(600, 800) and
     * landscape gives Poster.Size(800, 600). Wallpaper, or any added image, returns the caller's
     * size unchanged.
     */
    private fun resolveScreenSize(size: Poster.Size): Poster.Size {
        return if (imageUris.isEmpty()) when (orientation) {
            PORTRAIT -> Poster.Size(ratio.height, ratio.width)
            LANDSCAPE -> Poster.Size(ratio.width, ratio.height)
            WALLPAPER -> size
        } else size
    }

    private fun normalizeTexts(list: List<String>): List<String> {
        val bidi = BidiFormatter.getInstance()
        return list.map {
            // Texts that BidiFormatter estimates as right-to-left go through BidiText.convert, and
            // all others pass as they are.
            if (bidi.isRtl(it)) BidiText.convert(it) else it
        }
    }

    private fun checkTexts(texts: List<String>) {
        // firstOrNull finds a false flag if any text is not unidirectional, so [true, false]
        // reports false, while all true or an empty list falls back to true.
        TextCheck.report(texts.map { BidiText.isUnidirectional(it) }.firstOrNull { !it } ?: true)
    }

    /**
     * Only publishes portrait state and leaves the orientation field as it is, so
     * resolveScreenSize keeps using the orientation that selectOrientation last stored.
     */
    override fun selectPortrait() {
        orientationLiveData.value = Pair(PORTRAIT, true)
        // The lambda parameter shadows the ratio field, hence this.ratio for the comparison.
        val aspectRatios = AspectRatios.getRatios().map { ratio ->
            AspectRatioItem(
                ratio = ratio,
                isSelected = ratio == this.ratio
            )
        }
        ratiosLiveData.value = Triple(aspectRatios, true, true)
    }

    /**
     * Replaces the contents in place without publishing; submit filters whatever these last texts
     * are.
     */
    override fun setTexts(texts: List<String>) {
        this.texts.clear()
        this.texts.addAll(texts)
    }

    override fun hasDrafts(galleryPath: String): LiveData<Boolean> {
        // Each call builds a new LiveData whose block runs once it has an active observer and
        // emits a single value.
        return liveData {
            emit(repository.listDrafts(galleryPath).isNotEmpty())
        }
    }

    override fun getTexts(): MutableLiveData<List<String>> {
        return textsLiveData
    }

    override fun getResult(): MutableLiveData<Event<Bundle>> {
        return resultLiveData
    }

    override fun getRatios(): MutableLiveData<Triple<List<AspectRatioItem>, Boolean, Boolean>> {
        return ratiosLiveData
    }

    override fun getOrientation(): MutableLiveData<Pair<Orientation, Boolean>> {
        return orientationLiveData
    }
}
