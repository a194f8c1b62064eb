package app.image

import android.graphics.BitmapFactory
import com.cytavel.data.files.Poster

/**
 * Decode Dimensions of the Bitmap
 */
class PosterSizeDecoder : k1.e_2<BitmapFactory.Options, Poster.Size> {

    override fun a(resource: z0.c_2<BitmapFactory.Options>, options: w0.g_2): z0.c_2<Poster.Size> {
        // Reports the decoded bounds, already swapped for rotated images by BitmapFileDecoder.
        val o = resource.get()
        val size = Poster.Size(o.outWidth, o.outHeight)
        return f1.b_2(size)
    }

}
