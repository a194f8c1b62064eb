/*
 * Loads images through Glide in three ways: a blocking bitmap fetch memoized per source uri and
 * size, a direct load into an ImageView, and a size-only request that delivers a Poster.Size to a
 * callback. Each freshly fetched bitmap also feeds palette extraction, whose swatch colors go to
 * one replaceable listener. ImageInfo is both the cache key and a Parcelable, so equality and
 * hashing cover uri, width and height.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import androidx.palette.graphics.Palette
import app.tracking.Logger
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cytavel.bitmap.GlideApp
import com.cytavel.data.files.Poster

class ImageLoader(private val context: Context) {

    /**
     * Keyed by source uri and requested size. Entries are never evicted.
     */
    private val cache = mutableMapOf<ImageInfo, Bitmap>()
    /**
     * Holds one listener at a time; setting another replaces it and null stops delivery. It is
     * read when the palette finishes, not when the load starts.
     */
    private var paletteListener: ((Set<Int>) -> Unit)? = null

    /**
     * Blocks on Glide's future with get(), so this belongs on a background thread.
     */
    fun loadBitmap(imageInfo: ImageInfo): Bitmap? {
        // A hit returns at once and runs no palette, so the listener is only told about a key on
        // its first successful load.
        cache[imageInfo]?.let { return it }

        val bitmap: Bitmap
        val uri = Uri.parse(imageInfo.sourceUri)
        try {
            Logger.info("Graphic", "Glide generating bitmap")
            // disallowHardwareConfig keeps the bitmap in a software config, so Palette can read
            // its pixels.
            bitmap = GlideApp.with(context).asBitmap().apply(RequestOptions().disallowHardwareConfig()).load(uri)
                .submit(imageInfo.width, imageInfo.height).get()
        } catch (error: Exception) {
            Logger.logExceptionDefaultTag(error)
            // Any failure, including interruption, returns null and caches nothing, so a later
            // call tries again.
            return null
        }

        // Palette is generated asynchronously; the listener receives the RGB values of its swatches
        Palette.from(bitmap).maximumColorCount(6).generate {
            Logger.info("Graphic", "Generating palette from bitmap")
            it?.run {
                paletteListener?.invoke(swatches.map { it.rgb }.toSet())
            }
        }
        cache[imageInfo] = bitmap

        return bitmap
    }

    fun loadInto(uri: Uri, view: ImageView) {
        GlideApp.with(view).load(uri).into(view)
    }

    fun requestSize(uri: Uri, onSize: (Poster.Size) -> Unit) {
        loadSize(uri, SizeTarget(onSize))
    }

    fun setPaletteListener(listener: ((Set<Int>) -> Unit)?) {
        paletteListener = listener
    }

    class ImageInfo(
        private val uri: String,
        val width: Int,
        val height: Int
    ) : Parcelable {

        /**
         * Reads the fields in the same order writeToParcel writes them: uri, width, height.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()
        )

        val sourceUri: String
            get() = uri

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(uri)
                writeInt(width)
                writeInt(height)
            }
        }

        override fun describeContents() = 0

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * lookup expects.
         */
        companion object CREATOR : Parcelable.Creator<ImageInfo> {
            override fun createFromParcel(parcel: Parcel) = ImageInfo(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ImageInfo>(size)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is ImageInfo) return false

            if (uri != other.uri) return false
            if (width != other.width) return false
            if (height != other.height) return false

            return true
        }

        /**
         * Uses the same three fields that equals compares, so equal keys land in the same map
         * slot.
         */
        override fun hashCode(): Int {
            var result = uri.hashCode()
            result = 31 * result + width
            result = 31 * result + height
            return result
        }

        override fun toString(): String {
            return "ImageInfo(uri=$uri, width=$width, height=$height)"
        }


    }

    /**
     * Hands the decoded Poster.Size to the callback; it holds no drawable, so clearing needs no
     * cleanup.
     */
    private class SizeTarget(private val onSize: (Poster.Size) -> Unit) :
        CustomTarget<Poster.Size>() {

        override fun onLoadCleared(placeholder: Drawable?) {

        }

        override fun onResourceReady(resource: Poster.Size, transition: Transition<in Poster.Size>?) {
            onSize(resource)
        }

    }

    private fun loadSize(uri: Uri, target: CustomTarget<Poster.Size>) {
        // Asks Glide for Poster.Size as the resource type, without transformations, without the
        // memory cache, and caching only the source data on disk.
        GlideApp.with(context).`as`(Poster.Size::class.java).apply(RequestOptions().dontTransform().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA))
            .load(uri).into(target)
    }
}
