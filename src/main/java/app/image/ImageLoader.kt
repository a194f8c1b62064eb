package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import com.cytavel.data.files.Poster
import logging.Logger
import o1.h_2

class ImageLoader(private val context: Context) {

    /**
     * Keyed by source uri only, so a later request with a different width or height still gets the
     * first cached bitmap. Entries are never evicted.
     */
    private val cache = mutableMapOf<String, Bitmap>()
    private var paletteListener: ((Set<Int>) -> Unit)? = null

    fun loadBitmap2(imageInfo: ImageInfo): Bitmap? {
        // Cached bitmaps return without triggering a new palette callback.
        cache[imageInfo.sourceUri]?.let { return it }

        val bitmap: Bitmap
        val uri = Uri.parse(imageInfo.sourceUri)
        try {
            Logger.info("Graphic", "Glide generating bitmap")
            // get blocks until the bitmap is ready, so this must not run on the main thread.
            bitmap = GlideApp.with(context).h().a(h_2().Q()).w0(uri)
                .B0(imageInfo.width, imageInfo.height).get()
        } catch (error: Exception) {
            Logger.exception(error)
            // Any load failure yields null and nothing is cached.
            return null
        }

        // Palette is generated asynchronously; the listener receives the RGB values of its swatches
        l0.b_2.b_3(bitmap).d(6).a {
            Logger.info("Graphic", "Generating palette from bitmap")
            it?.run {
                // The listener sees a set, so duplicate colours from different swatches collapse.
                paletteListener?.invoke(f().map { it.e() }.toSet())
            }
        }
        cache[imageInfo.sourceUri] = bitmap

        return bitmap
    }

    fun loadInto(uri: Uri, view: ImageView) {
        GlideApp.with(view).F(uri).u0(view)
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
         * Field order must match writeToParcel: uri, width, height.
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

    private class SizeTarget(private val onSize: (Poster.Size) -> Unit) :
        p1.c_2<Poster.Size>() {

        /**
         * Nothing is shown during loading, since the target only reports a size.
         */
        override fun l(placeholder: Drawable?) {

        }

        override fun g(resource: Poster.Size, transition: q1.b_2<in Poster.Size>?) {
            onSize(resource)
        }

    }

    private fun loadSize(uri: Uri, target: p1.c_2<Poster.Size>) {
        // Skips the memory cache and uses a disk cache strategy so that only the size is decoded.
        GlideApp.with(context).c(Poster.Size::class.java).a(h_2().k().d0(true).h(z0.a_2.c))
            .w0(uri).r0(target)
    }
}
