/*
 * Extension helpers for Bounds: padding, converting corners into and out of a parent's rotated
 * frame, RectF conversion, and tolerant FloatArray comparison. insideParent and outsideParent
 * apply the same parent's steps inverted and in reverse order, so they undo each other.
 */
package com.cytavel.data.files

import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

operator fun Bounds.plusAssign(bounds: Bounds) {
    set(bounds)
}

operator fun Bounds.plusAssign(bounds: RectF) {
    set(bounds)
}

/**
 * Moves the x of corners one and four by +value and of two and three by -value, and the y of the
 * first two by +value and of the last two by -value; rotation is kept.
 */
fun Bounds.padding(value: Float): Bounds {
    val pts = nonRotatedPoints
    pts[0] += value
    pts[1] += value
    pts[2] -= value
    pts[3] += value
    pts[4] -= value
    pts[5] -= value
    pts[6] += value
    pts[7] -= value
    return Bounds().apply { setRelative(pts, this@padding.rotation) }
}

/**
 * Rotates by -parent.rotation about the parent's center, then subtracts the parent's first
 * unrotated corner; e.g. a parent at (10,20) with rotation 0 maps (15,25) to (5,5).
 */
fun Bounds.insideParent(parent: Bounds): Bounds {
    val matrix = Matrix()
    val myPoints = points.copyOf()
    val (x, y) = parent.nonRotatedPoints
    val center = parent.center
    matrix.postRotate(-parent.rotation, center.x, center.y)
    matrix.postTranslate(-x, -y)
    matrix.mapPoints(myPoints)
    return Bounds().apply {
        set(myPoints, -parent.rotation + this@insideParent.rotation)
    }
}

fun Bounds.outsideParent(parent: Bounds): Bounds {
    val matrix = Matrix()
    val myPoints = points.copyOf()
    val (x, y) = parent.nonRotatedPoints
    val center = parent.center
    matrix.postTranslate(x, y)
    matrix.postRotate(parent.rotation, center.x, center.y)
    matrix.mapPoints(myPoints)
    return Bounds().apply {
        set(myPoints, parent.rotation + this@outsideParent.rotation)
    }
}

fun Bounds.toRectF(): RectF {
    val pts = nonRotatedPoints
    return RectF(pts[0], pts[1], pts[4], pts[5])
}

/**
 * Per-element tolerance is 0.001, so 1.0 and 1.0005 count as equal.
 */
fun FloatArray.isEqual(other: FloatArray?): Boolean {
    if (this === other)
        return true
    if (other == null)
        return false
    val size = size
    if (other.size != size)
        return false
    for (i in 0 until size) {
        val threshold = 0.001f
        val diff = this[i] - other[i]
        if (abs(diff) > threshold)
            return false
    }
    return true
}

/**
 * Axis-aligned box around all rotated points: even indices are x, odd indices are y.
 */
fun Bounds.maxRectF(): RectF {
    val p = points
    var minX = p[0]
    var minY = p[1]
    var maxX = p[4]
    var maxY = p[5]
    for (i in p.indices) {
        if (i % 2 == 0) {
            minX = min(minX, p[i])
            maxX = max(maxX, p[i])
        } else {
            minY = min(minY, p[i])
            maxY = max(maxY, p[i])
        }
    }
    return RectF(minX, minY, maxX, maxY)
}
