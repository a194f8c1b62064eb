/*
 * Shape node whose path is a rounded rectangle sized from the unrotated bounds. Like the oval
 * node, onLayout only advances to MEASURE, and onMeasure builds the path and advances to DRAW. The
 * corner radii are scaled together with the node, so the rounding keeps its proportion after a
 * zoom.
 */
package com.cytavel.data.shape

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import app.geometry.scaleArray
import com.cytavel.data.data.Node
import com.cytavel.data.data.Node.FlushMode.DRAW
import com.cytavel.data.data.Node.FlushMode.LAYOUT
import com.cytavel.data.data.Node.FlushMode.MEASURE

class RectangleNode(parent: Node?) : ShapeNode(parent) {

    /**
     * An x and y radius for each of the four corners, as addRoundRect expects; all zeros give
     * square corners.
     */
    var cornerRadii: FloatArray = FloatArray(8) {
        0F
    }

    override fun onLayout(paint: Paint) {
        if (flushMode == LAYOUT) {
            flushMode = MEASURE
        }
    }

    override fun onMeasure(paint: Paint) {
        if (flushMode == MEASURE) {
            val nonRotatedPoints = bounds.nonRotatedPoints
            val path: Path = obtainPath()
            val width = nonRotatedPoints[2] - nonRotatedPoints[0]
            val height = nonRotatedPoints[7] - nonRotatedPoints[1]
            val rect = RectF(0F, 0F, width, height)
            // Uses the current radii, so a radius change shows only after the node returns to
            // MEASURE.
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW)
            path.close()
            flushMode = DRAW
        }
    }

    override fun copy(node: Node?): RectangleNode {
        val rectangleNode = RectangleNode(this.parent)
        // Copied so that scaling one node's radii cannot change the other's.
        rectangleNode.cornerRadii = cornerRadii.copyOf()
        return super.copy(rectangleNode) as RectangleNode
    }

    /**
     * The radii are scaled by the same factor as the shape so that the corners stay in proportion.
     */
    override fun scale(factor: Float, px: Float, py: Float) {
        super.scale(factor, px, py)
        scaleArray(cornerRadii, factor)
    }

    override fun scale(factor: Float) {
        super.scale(factor)
        scaleArray(cornerRadii, factor)
    }

}
