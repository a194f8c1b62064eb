/*
 * A Glide transcoder that turns bounds-only BitmapFactory.Options into a Poster.Size, so a size
 * request ends with width and height without decoding any pixels.
 */
package app.image

import android.graphics.BitmapFactory
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.cytavel.data.files.Poster

/**
 * Decode Dimensions of the Bitmap
 */
class PosterSizeDecoder : ResourceTranscoder<BitmapFactory.Options, Poster.Size> {

    override fun transcode(resource: Resource<BitmapFactory.Options>, options: Options): Resource<Poster.Size> {
        val o = resource.get()
        val size = Poster.Size(o.outWidth, o.outHeight)
        return SimpleResource(size)
    }

}
