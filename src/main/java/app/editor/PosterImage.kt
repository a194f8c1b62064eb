/*
 * Parcelable image to place on a poster, with its uri, rotation and pixel dimensions.
 */
package app.editor

import android.graphics.Point
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PosterImage(val uri: String, val rotation: Float, val imageDimensions: Point) : Parcelable
