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
     * The argument is the new node to fill, not a parent; it must be a ShapeNode or the cast
     * throws.
     */
    override fun copy(parent: Node?): ShapeNode {
        val shapeNode = parent as ShapeNode
        shapeNode.flushMode = flushMode
        return super.copy(shapeNode) as ShapeNode
    }

    // Copies through PathNode's copy, skipping this class's override
    fun copyWorkAround(parent: Node?): ShapeNode {
        return super.copy(parent) as ShapeNode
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
