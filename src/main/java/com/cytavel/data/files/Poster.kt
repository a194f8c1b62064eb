/*
 * A Poster pairs a root Node with its pixel size, node size and output format. bitmap renders the
 * node into a fresh ARGB_8888 bitmap of size using an anti-aliased paint. scale returns a resized
 * copy with the node and both sizes multiplied by one fit factor.
 */
package com.cytavel.data.files

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcelable
import com.cytavel.data.data.Node
import kotlinx.parcelize.Parcelize

private const val VERSION = 3

data class Poster(val node: Node, val size: Size, val nodeSize: Size, val format: Format) {

    private val version = VERSION

    fun bitmap(): Bitmap {
        val resultBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        node.draw(canvas, paint)
        return resultBitmap
    }

    fun copy() = Poster(node.copy(), size.copy(), nodeSize.copy(), format)

    enum class Format(val fileExtension: String, val contentType: String, val compressFormat: Bitmap.CompressFormat) {
        PNG(".png", "image/png", Bitmap.CompressFormat.PNG),
        JPEG(".jpg", "image/jpeg", Bitmap.CompressFormat.JPEG)
    }

    @Parcelize
    data class Size(val width: Int, val height: Int) : Parcelable {

        fun isNotEmpty(): Boolean = width != 0 && height != 0

        /**
         * toInt truncates, so 101 at 0.5 becomes 50.
         */
        fun scale(scale: Float): Size = Size((width * scale).toInt(), (height * scale).toInt())

        operator fun times(scale: Float): Size = scale(scale)

    }

}

/**
 * Fits original inside new while keeping the aspect ratio, and the integer height that the new
 * width would give decides which side limits. E.g. 100x200 into 50x50 gives 100, which is not
 * below 50, so the factor is 50/200 = 0.25. A zero originalWidth throws ArithmeticException.
 */
fun calculateScaleFactor(original: Poster.Size, new: Poster.Size): Float {
    val (originalWidth, originalHeight) = original
    val (newWidth, newHeight) = new
    return if ((newWidth * originalHeight / originalWidth) < newHeight) {
        newWidth.toFloat() / originalWidth.toFloat()
    } else {
        newHeight.toFloat() / originalHeight.toFloat()
    }
}

fun Poster.scale(newSize: Poster.Size): Poster {
    val scaleFactor = calculateScaleFactor(size, newSize)
    return Poster(
        node.copy().apply { scale(scaleFactor) },
        size * scaleFactor,
        nodeSize * scaleFactor,
        format
    )
}
