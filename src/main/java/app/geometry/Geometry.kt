package app.geometry

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

/**
 * Rotates the canvas by [degrees] about [pivot].
 */
fun Canvas.rotate(degrees: Float, pivot: PointF) = rotate(degrees, pivot.x, pivot.y)

/**
 * Multiplies every value of [array] by [factor], in place.
 */
fun scaleArray(array: FloatArray, factor: Float) {
    // Changes the caller's array; nothing is copied.
    for (i in array.indices) array[i] *= factor
}

/**
 * Reads the list as x, y pairs; an odd last value is dropped.
 */
fun List<Float>.toPairs(): Sequence<Pair<Float, Float>> = asSequence().chunked(2).filter { it.size == 2 }.map { it[0] to it[1] }

/**
 * The axis-aligned box around this rectangle turned by [degrees] about its centre.
 */
fun RectF.rotated(degrees: Float): RectF = RectF(this).also {
    // mapRect gives the box around the turned corners, e.g. a 100x50 rectangle at 90 degrees
    // becomes 50x100 about the same centre.
    Matrix().apply { setRotate(degrees, centerX(), centerY()) }.mapRect(it)
}
