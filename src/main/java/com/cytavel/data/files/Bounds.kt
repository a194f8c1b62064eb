package com.cytavel.data.files

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import app.handles.Geometry
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * A rectangle turned by [rotation] degrees about its centre. [points] holds its corners TL, TR, BR,
 * BL (x, y pairs, already rotated) in the parent's coordinates. Only the points and the rotation
 * are stored in JSON; everything else is derived from them.
 */
class Bounds() {

    /**
     * Changed in place by every operation, so a held reference follows the bounds.
     */
    var points = FloatArray(8)

    /**
     * In degrees. The corners already carry this turn, so changing it alone never moves them.
     */
    var rotation = 0f

    /**
     * Copies the values; the new bounds do not share the other's array.
     */
    constructor(bounds: Bounds) : this() {
        set(bounds)
    }

    constructor(rect: RectF) : this() {
        set(rect)
    }

    /**
     * A new point on every read.
     */
    val center: PointF
        get() = PointF((points[0] + points[4]) / 2f, (points[1] + points[5]) / 2f)

    /**
     * A fresh copy of the corners turned back about the centre, so the box is axis-aligned.
     */
    val nonRotatedPoints: FloatArray
        get() {
            val c = center
            // Turning by -rotation about the centre (TL-BR midpoint) undoes the box's turn.
            return points.copyOf().also { Matrix().apply { setRotate(-rotation, c.x, c.y) }.mapPoints(it) }
        }

    /**
     * The outline of the rotated box.
     */
    val path: Path
        get() = computePath()

    fun computePath(): Path = Path().apply {
        moveTo(points[0], points[1])
        lineTo(points[2], points[3])
        lineTo(points[4], points[5])
        lineTo(points[6], points[7])
        close()
    }

    /**
     * Length of the top edge, TL to TR.
     */
    fun width() = hypot(points[2] - points[0], points[3] - points[1])

    /**
     * Length of the left edge, TL to BL.
     */
    fun height() = hypot(points[6] - points[0], points[7] - points[1])

    fun getArea() = width() * height()

    /**
     * hypot is never negative, so this holds only when an edge has length zero.
     */
    fun isEmpty() = width() <= 0f || height() <= 0f

    /**
     * Whether the rotated box holds the point: the point is turned back with the box first.
     */
    fun contains(x: Float, y: Float): Boolean {
        val p = Geometry.unrotatePoint(this, x, y)
        val r = nonRotatedPoints
        // min/max keep the test right when corners are mirrored, for example after a negative
        // scale.
        return p.x >= min(r[0], r[4]) && p.x <= max(r[0], r[4]) && p.y >= min(r[1], r[5]) && p.y <= max(r[1], r[5])
    }

    fun set(bounds: Bounds) {
        set(bounds.points, bounds.rotation)
    }

    /**
     * An axis-aligned box: rotation 0.
     */
    fun set(rect: RectF) {
        set(floatArrayOf(rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom), 0f)
    }

    /**
     * The four corners as given; the rotation stays.
     */
    fun set(x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        set(floatArrayOf(x0, y0, x1, y1, x2, y2, x3, y3), rotation)
    }

    fun set(points: FloatArray, rotation: Float) {
        // Copies into the existing array, so held references stay valid; fewer than 8 values
        // throws.
        points.copyInto(this.points, endIndex = 8)
        this.rotation = rotation
    }

    /**
     * Takes axis-aligned corners and turns them by [rotation] about their centre.
     */
    fun setRelative(nonRotatedPoints: FloatArray, rotation: Float) {
        set(nonRotatedPoints, 0f)
        // Rotation is 0 here, so rotate turns by the full amount about the centre.
        rotate(rotation)
    }

    /**
     * Keeps the top edge and moves the bottom edge to [height] along the box's own down axis.
     */
    fun setHeight(height: Float) {
        val rad = Math.toRadians(rotation.toDouble())
        // Unit down vector turned by rotation: at 0 it is (0, height), at 90 it is (-height, 0).
        val dx = (-sin(rad) * height).toFloat()
        val dy = (cos(rad) * height).toFloat()
        points[6] = points[0] + dx
        points[7] = points[1] + dy
        points[4] = points[2] + dx
        points[5] = points[3] + dy
    }

    /**
     * Moves by (dx, dy) in the parent's axes.
     */
    fun movePath(dx: Float, dy: Float) {
        // Even indices are x, odd are y.
        for (i in points.indices) points[i] += if (i % 2 == 0) dx else dy
    }

    /**
     * Moves by (dx, dy) given along the box's own (rotated) axes.
     */
    fun movePathNow(dx: Float, dy: Float) {
        val v = floatArrayOf(dx, dy)
        // mapVectors ignores translation, so only the turn applies to the offset.
        Matrix().apply { setRotate(rotation) }.mapVectors(v)
        movePath(v[0], v[1])
    }

    /**
     * Sets the rotation to [degree], turning the corners about (px, py) by the difference.
     */
    fun rotate(degree: Float, px: Float = center.x, py: Float = center.y) {
        // Absolute: at rotation 30, rotate(45) turns the corners by 15.
        rotateRelative(degree - rotation, px, py)
    }

    /**
     * Adds [degree] to the rotation, turning the corners about (px, py).
     */
    fun rotateRelative(degree: Float, px: Float = center.x, py: Float = center.y) {
        // The default pivot is the centre read before the turn.
        Matrix().apply { setRotate(degree, px, py) }.mapPoints(points)
        rotation += degree
    }

    /**
     * Scales by (sx, sy) along the box's own axes about (px, py).
     */
    fun scalePath(px: Float, py: Float, sx: Float, sy: Float) {
        Matrix().apply {
            // Turn back, scale, turn forward: the scale follows the box's axes and the rotation is
            // unchanged.
            setRotate(-rotation, px, py)
            postScale(sx, sy, px, py)
            postRotate(rotation, px, py)
        }.mapPoints(points)
    }

    /**
     * Maps the corners; the rotation takes up any turn of the matrix.
     */
    fun transform(matrix: Matrix) {
        matrix.mapPoints(points)
        // The angle of the mapped x unit vector is the matrix's turn: a 90 degree rotation maps
        // (1, 0) to (0, 1); a pure scale adds 0.
        val v = floatArrayOf(1f, 0f)
        matrix.mapVectors(v)
        rotation += Math.toDegrees(atan2(v[1], v[0]).toDouble()).toFloat()
    }

    override fun toString() = "Bounds(points=${points.contentToString()}, rotation=$rotation)"
}
