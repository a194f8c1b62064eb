/*
 * Treats a set of child nodes as one unit for drawing, computing, copying and font changes.
 * Drawing applies the group's transform once and then draws each child in that local space.
 * Computing runs each child's compute and then marks the group DRAW. Reading the pack rectangle
 * first lowers child flush modes and then shifts the children.
 */
package com.cytavel.data.data

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

internal const val MAX_ITERATION = 10

open class GroupNode(parent: Node?) : Node(parent), Fontable {

    private val fontables: List<Fontable>
        get() {
            return children.filterIsInstance<Fontable>()
        }

    // Passes the font on to the children; the group itself does not store it
    override var font: Int = 0
        set(value) {
            fontables.forEach { it.font = value }
            flushMode = FlushMode.LAYOUT
        }

    override val packRectangle: RectF
        get() {
            children.forEach { child ->
                if (child.flushMode != FlushMode.LAYOUT) {
                    // A child already at LAYOUT keeps that mode, while the others drop to MEASURE
                    // because super.packRectangle is about to shift their bounds.
                    child.flushMode = FlushMode.MEASURE
                }
            }
            return super.packRectangle
        }

    override fun copy(node: Node?): GroupNode {
        // A target that is not a GroupNode is replaced by a new GroupNode with the same parent
        // before the shared copy runs.
        return super.copy(node as? GroupNode ?: GroupNode(parent)) as GroupNode
    }

    override fun onDraw(canvas: Canvas, paint: Paint) {
        transform(canvas) {
            children.forEach { child -> child.onDraw(canvas, paint) }
        }
    }

    override fun onCompute(paint: Paint) {
        children.forEach { child -> child.onCompute(paint) }
        flushMode = FlushMode.DRAW
    }
}
