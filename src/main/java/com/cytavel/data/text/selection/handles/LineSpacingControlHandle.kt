/*
 * Drag handle for a text node that turns drags into line spacing, vertical moves or scaling, each
 * through an override of the spacing-handle base class. Each override takes two coordinate pairs
 * from the bounds' point array and passes them with the drag delta to getOffset. Spacing and
 * scaling act on the resulting offset only while triangle.a plus that offset is at least 40.
 * performPreMove splits the node.
 */
package com.cytavel.data.text.selection.handles

import android.graphics.Point
import com.cytavel.data.files.Bounds
import com.cytavel.data.text.TextNode
import app.selection.HandlePosition

class LineSpacingControlHandle(
        density: Float,
        position: HandlePosition,
) : AbstractSpacingControlHandle(density, position) {

    override val spaceLocusPoint = Point(6, 7)
    override val scaleLocusPoint = Point(2, 3)
    override val analyticsSpaceHandleName: String = "line_spacing"
    override val analyticsScaleHandleName = "scale_right"

    private fun applySpacing(node: TextNode, totalSpacing: Float, dx: Float, dy: Float) {
        // The spacing is shared over the gaps between children, so with a total of 30 and four
        // children each gap grows by 10.
        val spaceAmount = totalSpacing / (node.children.size - 1)
        for ((index, text) in node.children.withIndex()) {
            // Child i moves down by i gaps, so the first child stays put and the last moves the
            // full total, e.g. 0, 10, 20 and 30.
            text.move(0f, spaceAmount * index)
        }
        node.bounds.scale(dx, dy, Anchor.TOP)
    }

    override fun performMove(node: TextNode, bounds: Bounds, dx: Float, dy: Float, totalX: Float, totalY: Float) {
        val points = bounds.points
        val offset = getOffset(points[4], points[5], points[2], points[3], dx, dy)
        bounds.movePathNow(0f, offset)
        node.move(0f, offset, true)
    }

    override fun performScale(bounds: Bounds, dx: Float, dy: Float): Float {
        val points = bounds.points
        val offset = getOffset(points[2], points[3], points[0], points[1], dx, dy)
        if (triangle.a + offset >= 40f) {
            bounds.scale(dx, dy, Anchor.LEFT)
        }
        // The scale never reports a value back to the caller.
        return 0f
    }

    override fun performSpace(node: TextNode, bounds: Bounds, dx: Float, dy: Float) {
        val points = bounds.points
        val offset = getOffset(points[6], points[7], points[0], points[1], dx, dy)
        if (triangle.a + offset >= 40f) {
            bounds.scale(dx, dy, Anchor.TOP)
            applySpacing(node, offset, dx, dy)
        }
    }

    override fun performPreMove(node: TextNode) {
        node.split()
    }
}
