package com.cytavel.data.shape

import com.cytavel.data.data.Node
import com.cytavel.data.data.Node.FlushMode.MEASURE
import com.cytavel.data.data.PathNode

abstract class ShapeNode(parent: Node?) : PathNode(parent) {
    /**
     * Copies this shape's state into the given node of another shape type, keeps the flush
     * listener, and forces MEASURE so the new type rebuilds its path.
     */
    inline fun <reified T : ShapeNode> morph(node: T): T {
        val copy = copyWorkAround(node)
        copy.flushListener = flushListener
        switch(copy)
        copy.flushMode = MEASURE
        return copy as T
    }

    /**
     * The argument is the new node to fill; it must be a ShapeNode or the cast
     * throws.
     */
    override fun copy(node: Node?): ShapeNode {
        val shapeNode = node as ShapeNode
        shapeNode.flushMode = flushMode
        return super.copy(shapeNode) as ShapeNode
    }

    // Copies through PathNode's copy, skipping this class's override
    fun copyWorkAround(node: Node?): ShapeNode {
        return super.copy(node) as ShapeNode
    }

    /**
     * Changing size invalidates the built path, so the next pass must remeasure.
     */
    override fun scale(factor: Float) {
        super.scale(factor)
        flushMode = MEASURE
    }

    override fun scale(factor: Float, px: Float, py: Float) {
        super.scale(factor, px, py)
        flushMode = MEASURE
    }

}
