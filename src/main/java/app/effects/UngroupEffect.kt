/*
 * Resets each reached PathNode to a plain property that keeps only its colour, then dissolves a
 * stencil or group into its parent. Every child except the first moves up, with its bounds
 * converted out of the group's frame. The first child is dropped, and for the wrapping effects
 * here that is the added rectangle.
 */
package app.effects

import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.PathProperty
import com.cytavel.data.files.outsideParent

class UngroupEffect : NodeEffect {
    override fun apply(node: Node) {
        for (child in node.filterIsInstance<PathNode>()) {
            val color = child.property.color
            child.property.set(PathProperty(color = color))
            child.property.shadow = null
        }
        val parent = node.parent
        if ((node is StencilNode || node is GroupNode) && parent != null) {
            val children = node.removeAllChildren()
            val first = children.getOrNull(0)
            for (child in children.filter { it != first }) {
                child.removeFromParent()
                val outsideBounds =
                    child.bounds.outsideParent(node.bounds)
                child.bounds.set(outsideBounds)
                parent.addChild(child)
            }
            children.lastOrNull()?.selectionMode = Mode.ACTIVE
            node.removeFromParent()
        }
    }
}
