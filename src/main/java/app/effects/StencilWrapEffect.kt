/*
 * Turns a text or path node into a StencilNode, with a rectangle mask as its first child and the
 * node as its second, and inserts it where the node stood.
 */
package app.effects

import android.graphics.RectF
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.TextNode

/**
 * Wraps the node in a [StencilNode] whose padded rectangle has the node's
 * shape cut out of it.
 */
class StencilWrapEffect : NodeEffect {

    override fun apply(node: Node) {
        var mutableNode = node
        // A group is ungrouped first. Its first text node, if it has one, becomes the target;
        // otherwise the group itself is checked.
        if (mutableNode is GroupNode) {
            val textNode = mutableNode.filterIsInstance<TextNode>().firstOrNull()
            UngroupEffect().apply(mutableNode)
            if (textNode != null) mutableNode = textNode
        }
        if (mutableNode is TextNode) {
            // Text longer than 100 characters is left unwrapped.
            if (mutableNode.text.length <= 100) wrapInStencil(mutableNode)
        } else if (mutableNode is PathNode) {
            if (mutableNode !is StencilNode) wrapInStencil(mutableNode)
        }
    }

    private fun wrapInStencil(node: PathNode) {
        val parentNode = node.parent
        // Nodes that are already inside a stencil, or that have no parent, are skipped, so
        // repeating the effect does not nest stencils.
        if (parentNode is StencilNode || parentNode == null) return

        val rect = makeMaskRect(node)
        val index = parentNode.children.indexOf(node)
        val wrapped = createStencilGroup(parentNode, node, rect)

        // The node leaves its parent before the insert, so a former last child's index equals the
        // new size. With three children and the node at index 2, the size drops to 2 and addChild
        // appends the stencil at the end.
        if (index != -1 && index < parentNode.children.size) {
            parentNode.addChildAt(index, wrapped)
        } else {
            parentNode.addChild(wrapped)
        }
    }

    private fun createStencilGroup(
        parent: Node,
        content: PathNode,
        maskShape: ShapeNode,
    ): StencilNode {
        val group = StencilNode(parent)
        group.bounds.set(maskShape.bounds)

        // The mask must be added first, because StencilNode subtracts its later children from its
        // first child.
        group += maskShape
        maskShape.bounds.set(RectF(0f, 0f, maskShape.bounds.width(), maskShape.bounds.height()))

        content.removeFromParent()
        group += content
        content.bounds.set(content.bounds.insideParent(group.bounds))
        group.property.set(content.property)
        group.selectionMode = content.selectionMode
        return group
    }

    private fun makeMaskRect(node: PathNode): ShapeNode {
        val rectangle = RectangleNode(null)
        rectangle.bounds.set(node.bounds.padding(-50f))

        rectangle.property.color = node.property.color
        rectangle.property.alpha = node.property.alpha

        rectangle.flushMode = Node.FlushMode.MEASURE
        return rectangle
    }
}
