/*
 * A Glide decoder that turns an image file into BitmapFactory.Options holding only its pixel
 * dimensions, read without decoding pixels. The dimensions are then corrected for EXIF rotation,
 * so a photo stored sideways reports its displayed width and height.
 */
package app.image

import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import java.io.File

/**
 * Reads only the bounds of an image file, swapping width and height for rotated EXIF orientations
 */
class BitmapFileDecoder : ResourceDecoder<File, BitmapFactory.Options> {

    override fun decode(file: File, width: Int, height: Int, options: Options): Resource<BitmapFactory.Options> {
        val bOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, bOptions)

        // A missing orientation tag counts as 1, the unrotated value, so no swap happens.
        val orientation = ExifInterface(file).getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt() ?: 1
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            val temp = bOptions.outHeight
            bOptions.outHeight = bOptions.outWidth
            bOptions.outWidth = temp
        }

        return SimpleResource(bOptions)
    }

    /**
     * Claims every file, whatever the options.
     */
    override fun handles(file: File, options: Options) = true

}
