/*
 * Node that draws an Android Path using the paint settings held in a PathProperty. The path comes
 * from obtainPath, which reuses a single Path, and scaling rescales the path and the property
 * together. Drawing applies the node's canvas transform first, then the property's paint settings.
 */
package com.cytavel.data.data

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

abstract class PathNode(parent: Node?) : Node(parent) {

    @Transient
    var path: Path? = null

    val property: PathProperty = PathProperty()

    /**
     * Reading the rectangle marks this node and its direct children for MEASURE unless they are
     * already at LAYOUT, then defers to Node.
     */
    override val packRectangle: RectF get() {
        if (flushMode != FlushMode.LAYOUT) {
            flushMode = FlushMode.MEASURE
        }
        children.forEach {
            if (it.flushMode != FlushMode.LAYOUT) {
                it.flushMode = FlushMode.MEASURE
            }
        }
        return super.packRectangle
    }

    /**
     * Returns an empty path, resetting the existing one instead of allocating a new one.
     */
    fun obtainPath(): Path {
        if (path == null) {
            path = Path()
        } else {
            requireNotNull(path).reset()
        }
        return path!!
    }

    override fun scale(scale: Float) {
        super.scale(scale)
        path?.let {
            MATRIX.reset()
            MATRIX.postScale(scale, scale)
            it.transform(MATRIX)
        }
        property.scale(scale)
    }

    /**
     * The target must be a PathNode; it gets its own Path copy and the property values before Node
     * copies the rest.
     */
    override fun copy(node: Node?): PathNode {
        (node as PathNode).apply {
            this.path = this@PathNode.path?.let { Path(it) }
            this.property.set(this@PathNode.property)
        }
        return super.copy(node) as PathNode
    }

    override fun scale(scale: Float, px: Float, py: Float) {
        super.scale(scale, px, py)
        path?.let {
            MATRIX.reset()
            MATRIX.postScale(scale, scale, px, py)
            it.transform(MATRIX)
        }
        property.scale(scale)
    }

    override fun onDraw(canvas: Canvas, paint: Paint) {
        transform(canvas) {
            path?.let {
                property.transform(paint) {
                    canvas.drawPath(it, paint)
                }
            }
        }
    }
}
