/*
 * Defines the abstract tree node that carries Bounds, a flush mode and the hooks for drawing. draw
 * calls onCompute, which runs onLayout, onMeasure and then a one-shot postCompute callback, and
 * only then calls onDraw. Moving and rotating set flushMode to MEASURE, and each flushMode
 * assignment is reported to flushListener. pack refits the node's bounds around its children
 * through packRectangle and keeps the node's rotation. The transform extensions apply a node's
 * rotation and offset to a Canvas or a Matrix around a body.
 */
package com.cytavel.data.data

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import com.cytavel.data.files.Bounds
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import app.geometry.toPairs

abstract class Node(parent: Node?) : Parent<Node>(parent) {

    /**
     * One-shot hook: onPostCompute runs it after layout and measure and then clears it, so it must
     * be set again for each compute.
     */
    var postCompute: ((Node) -> Unit)? = null

    @Transient
    var flushListener: FlushModeChangeListener? = null

    open fun isSplittable() = false

    var bounds = Bounds()
        set(bounds) {
            // Passes the new value to set on the existing Bounds instead of replacing the field's
            // object.
            field.set(bounds)
        }

    @Transient
    var selectionMode: Mode = Mode.HIDDEN

    var flushMode: FlushMode = FlushMode.LAYOUT
        set(value) {
            field = value
            // The listener hears every assignment, including one that repeats the current value.
            flushListener?.onChange(value)
        }

    private fun onPostCompute(caller: Node) {
        postCompute?.invoke(caller)
        postCompute = null
    }

    fun draw(canvas: Canvas, paint: Paint) {
        // Compute always runs before drawing, whatever the current flush mode.
        onCompute(paint)
        onDraw(canvas, paint)
    }

    abstract fun onDraw(canvas: Canvas, paint: Paint)

    open fun onCompute(paint: Paint) {
        onLayout(paint)
        onMeasure(paint)
        onPostCompute(this)
    }

    open fun onLayout(paint: Paint) {}

    open fun onMeasure(paint: Paint) {}

    fun pack() {
        val center = bounds.center
        val rotation = bounds.rotation
        TEMP_MATRIX.reset()
        // Undoes the rotation around the center so the corners are axis aligned and points[0],
        // points[1] is the unrotated first corner.
        TEMP_MATRIX.postRotate(-rotation, center.x, center.y)
        var points = bounds.points.copyOf()
        TEMP_MATRIX.mapPoints(points)
        // Reading packRectangle also shifts the children, so it is read only once here.
        val packRectangle = packRectangle
        // An empty rectangle, as with no children or with all child points on one line, leaves
        // bounds as they were.
        if (!packRectangle.isEmpty) {
            val bounds = Bounds().also {
                // Offsets the child box by the first corner: corner (10, 20) and box (-5, 0, 30,
                // 40) give corners (5, 20), (40, 20), (40, 60) and (5, 60) before rotating back.
                it.points = floatArrayOf(
                    packRectangle.left + points[0],
                    packRectangle.top + points[1],
                    packRectangle.right + points[0],
                    packRectangle.top + points[1],
                    packRectangle.right + points[0],
                    packRectangle.bottom + points[1],
                    packRectangle.left + points[0],
                    packRectangle.bottom + points[1]
                )
                it.rotate(rotation, center.x, center.y)
            }

            this.bounds.set(bounds)
        }
    }

    // Bounding box of all finite child points; the children are shifted so the box starts at the origin
    protected open val packRectangle: RectF
        get() {
            if (!hasChildren()) return RectF()

            // Flattens every child's points into (x, y) pairs and drops non-finite pairs. The fold
            // starts from (MAX, MAX) and (-MAX, -MAX), so the first point sets both corners; for
            // example, points (2, 3) and (8, 1) give min (2, 1) and max (8, 3).
            return children.map { it.bounds.points.copyOf() }
                .flatMap { it.toList() }
                .toPairs()
                .asIterable()
                .filter { it.first.isFinite() && it.second.isFinite() }
                .fold(
                    listOf(
                        Float.MAX_VALUE to Float.MAX_VALUE,
                        -Float.MAX_VALUE to -Float.MAX_VALUE
                    )
                ) { acc, pair ->
                    listOf(
                        Pair(
                            pair.first.coerceAtMost(acc[0].first),
                            pair.second.coerceAtMost(acc[0].second)
                        ),
                        Pair(
                            pair.first.coerceAtLeast(acc[1].first),
                            pair.second.coerceAtLeast(acc[1].second)
                        )
                    )
                }.let { (min, max) ->
                    val (xMin, yMin) = min
                    val (xMax, yMax) = max

                    // Each child moves by (-xMin, -yMin), here (-2, -1), while the returned RectF
                    // keeps the coordinates from before the shift.
                    children.forEach { child ->
                        child.apply {
                            bounds.movePath(-xMin, -yMin)
                        }
                    }

                    RectF(xMin, yMin, xMax, yMax)
                }
        }

    open fun move(dx: Float, dy: Float, immediate: Boolean = false) {
        if (immediate) {
            // The immediate flag picks movePathNow over movePath; either way the node is then
            // marked MEASURE.
            bounds.movePathNow(dx, dy)
        } else {
            bounds.movePath(dx, dy)
        }
        flushMode = FlushMode.MEASURE
    }

    open fun rotate(degree: Float) {
        with(bounds) {
            rotateRelative(degree, center.x, center.y)
        }
        flushMode = FlushMode.MEASURE
    }

    open fun scale(factor: Float) {
        with(bounds) {
            TEMP_MATRIX.reset()
            TEMP_MATRIX.postScale(factor, factor)
            transform(TEMP_MATRIX)
        }
        // Children are scaled about the origin as well, so the whole subtree scales by the same
        // factor.
        children.forEach { it.scale(factor) }
    }

    open fun scale(factor: Float, x: Float, y: Float) {
        with(bounds) {
            TEMP_MATRIX.reset()
            TEMP_MATRIX.postScale(factor, factor, x, y)
            transform(TEMP_MATRIX)
        }
        children.forEach { it.scale(factor, 0f, 0f) }
    }

    override fun toString(): String {
        return "${javaClass.simpleName}(bounds=$bounds, flushMode=$flushMode){${children.map { it.toString() }}}"
    }

    enum class FlushMode(val value: Int) {
        DRAW(0), MEASURE(1), LAYOUT(2)
    }

    open fun split() {
    }

    operator fun plusAssign(node: Node) {
        // Lets `parent += child` attach a child through addChildAfter.
        addChildAfter(node)
    }

    interface FlushModeChangeListener {

        fun onChange(value: FlushMode)
    }

    override fun copy(node: Node?): Node {
        // A null target skips copying bounds and selection mode and is passed straight to
        // super.copy.
        node?.bounds?.set(bounds)
        node?.selectionMode = selectionMode
        return super.copy(node)
    }
}

/**
 * Shared scratch matrix: each user resets it first, so no contents carry over between calls.
 */
internal val TEMP_MATRIX = Matrix()

fun Node.transform(canvas: Canvas, body: () -> Unit) {
    // This save pairs with the restore after body, so the rotation and translation only affect
    // what body draws.
    canvas.save()
    val (left, top) = bounds.nonRotatedPoints
    canvas.rotate(bounds.rotation, bounds.center.x, bounds.center.y)
    canvas.translate(left, top)
    body()
    canvas.restore()
}

fun Node.transform(matrix: Matrix, body: () -> Unit) {
    val (dx, dy) = bounds.nonRotatedPoints
    val (cx, cy) = bounds.center
    // Pre-concatenating places the node's rotation and offset before the existing mapping. After
    // body, the reverse calls cancel them in opposite order, which leaves the matrix as it was.
    matrix.preRotate(bounds.rotation, cx, cy)
    matrix.preTranslate(dx, dy)
    body()
    matrix.preTranslate(-dx, -dy)
    matrix.preRotate(-bounds.rotation, cx, cy)
}
