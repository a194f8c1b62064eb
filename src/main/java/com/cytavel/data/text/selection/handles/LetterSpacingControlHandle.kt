/*
 * Adds a bottom-edge handle that, through the base class lock, either scales the box vertically or
 * widens letter spacing. Spacing mode widens the bounds from the left anchor and spreads the drag
 * offset over the text. It moves single-character children apart, raises the letter spacing of
 * leaf children, or raises the node's own spacing. The base icon is drawn turned 90 degrees.
 */
package com.cytavel.data.text.selection.handles

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import com.cytavel.data.data.Node
import com.cytavel.data.files.Bounds
import com.cytavel.data.text.TextNode
import app.selection.HandlePosition
import app.selection.handlePoint

class LetterSpacingControlHandle(density: Float, position: HandlePosition) : AbstractSpacingControlHandle(density, position) {

    override fun performPreMove(node: TextNode) {
    }

    /**
     * Scale mode measures from corner 6,7 and spacing from corner 2,3, both against corner 0,1.
     */
    override val scaleLocusPoint = Point(6, 7)
    override val spaceLocusPoint = Point(2, 3)
    override val analyticsScaleHandleName: String = "scale_bottom"
    override val analyticsSpaceHandleName: String = "letter_spacing"

    override fun performScale(bounds: Bounds, dx: Float, dy: Float): Float {
        val points = bounds.points
        // Scaling is applied only while the new side length stays at least 40. For example, a side
        // of 50 with an offset of -15 gives 35, and the step is skipped.
        val offset = getOffset(points[6], points[7], points[0], points[1], dx, dy)
        val scaleOffset = triangle.a + offset
        if (scaleOffset >= 40) {
            bounds.scale(dx, dy, Anchor.TOP)
        }
        return 0f
    }

    override fun performSpace(node: TextNode, bounds: Bounds, dx: Float, dy: Float) {
        val points = bounds.points
        // The same floor of 40 applies to spacing, and the offset computed here is what
        // applySpacing spreads over the text.
        val offset = getOffset(points[2], points[3], points[0], points[1], dx, dy)
        val scaleOffset = triangle.a + offset
        if (scaleOffset >= 40) {
            bounds.scale(dx, dy, Anchor.LEFT)
            applySpacing(node, offset, dx, dy)
        }
    }

    override fun performMove(
        node: TextNode,
        bounds: Bounds,
        dx: Float,
        dy: Float,
        totalX: Float,
        totalY: Float
    ) {
        val points = bounds.points
        // Only an x offset is applied: the bounds and the node move horizontally by the drag
        // offset along the side from corner 4,5 to corner 6,7.
        val moveOffset = getOffset(points[4], points[5], points[6], points[7], dx, dy)
        bounds.movePathNow(moveOffset, 0f)
        node.move(moveOffset, 0f, true)
    }

    private fun applySpacing(node: TextNode, space: Float, dx: Float, dy: Float) {
        if (node.hasChildren()) {
            if (isSingleCharacterChildren(node)) {
                // For single-character children, the spacing is distributed linearly: the first
                // child stays put and the last moves by the full space. With 5 children and space
                // 40, the moves are 0, 10, 20, 30 and 40. A single child stays put.
                val steps = (getTextChildren(node).size - 1).coerceAtLeast(1)
                getTextChildren(node).forEachIndexed { index, textNode ->
                    val delta = space * index / steps
                    textNode.move(delta, 0f)
                }
            } else {
                // For mixed children, each leaf child that is a TextNode gets the space divided by
                // its own character count added to its letter spacing. For example, space 30 on a
                // 3-character child adds 10.
                val textNodes = mutableListOf<Node>()
                for (child in node) {
                    if (child.children.isEmpty()) {
                        textNodes.add(child)
                    }
                }
                textNodes.forEach {
                    if (it is TextNode) {
                        val letterSpacing = space / it.characterCount
                        it.letterSpacing = it.letterSpacing + letterSpacing
                    }
                }
            }
            // Children changed, so the parent is flagged for MEASURE.
            node.flushMode = Node.FlushMode.MEASURE
        } else {
            // For a plain node the space is shared by the gaps between characters, so 5 characters
            // and space 40 add 10. One-character nodes without children don't reach here, because
            // handleMove moves them instead.
            val letterSpacing = space / (node.characterCount - 1)
            node.letterSpacing = node.letterSpacing + letterSpacing
        }
        // After spacing, the node's own bounds are also scaled from the left anchor with the same
        // drag.
        node.bounds.scale(dx, dy, Anchor.LEFT)
    }

    private fun getTextChildren(node: TextNode): List<TextNode> {
        return node.children.filterIsInstance<TextNode>()
    }

    /**
     * This is also true when no child is a TextNode, because all on an empty list is true, and the
     * linear branch then moves nothing.
     */
    private fun isSingleCharacterChildren(node: TextNode): Boolean {
        return getTextChildren(node)
            .all { it.characterCount == 1 }
    }

    /**
     * Rotating the canvas 90 degrees about the handle point turns the base icon's vertical arrows
     * horizontal. Save and restore keep the rotation from reaching later drawing.
     */
    override fun draw(canvas: Canvas, paint: Paint, selectionBox: Bounds) {
        canvas.save()
        val point = handlePoint(position, selectionBox)
        canvas.rotate(90f, point.x, point.y)
        super.draw(canvas, paint, selectionBox)
        canvas.restore()
    }
}
