/*
 * Frames text with a stroked rectangle of width 1 in the text's colour, groups the two and inserts
 * the group at the text's old index. Applied to a group, such as an earlier outline, it instead
 * thickens the stroke of that group's direct shape children.
 */
package app.effects

import android.graphics.Paint
import android.graphics.RectF
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.insideParent
import com.cytavel.data.files.padding
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.TextNode

class TextOutlineEffect : NodeEffect {


    private fun wrapTextInOutlineGroup(
        node: Node,
        text: TextNode,
        rect: ShapeNode
    ): GroupNode {
        val group = GroupNode(node)
        group.bounds.set(rect.bounds)

        // The rectangle is added first, so a later ungroup drops it and keeps the text.
        group += rect
        val groupBounds = rect.bounds
        groupBounds.set(RectF(0f, 0f, groupBounds.width(), groupBounds.height()))

        text.removeFromParent()
        group += text
        // The text's bounds are re-expressed through insideParent against the group bounds, which
        // matches the rectangle moved to 0,0.
        text.bounds.set(text.bounds.insideParent(group.bounds))
        group.selectionMode = text.selectionMode
        return group
    }

    private fun makeOutlineRect(node: PathNode): ShapeNode {
        val rectangle = RectangleNode(null)
        rectangle.bounds.set(node.bounds.padding(-50f))

        rectangle.property.color = node.property.color
        rectangle.property.alpha = node.property.alpha
        rectangle.property.style = Paint.Style.STROKE
        rectangle.property.strokeWidth = 1f

        rectangle.flushMode = Node.FlushMode.MEASURE
        return rectangle
    }


    override fun apply(node: Node) {
        var mutableNode = node
        // Only a stencil is ungrouped here; a plain group goes to the stroke branch below.
        if (mutableNode is StencilNode) {
            val textNode = mutableNode.filterIsInstance<TextNode>().firstOrNull()
            UngroupEffect().apply(mutableNode)
            if (textNode != null) mutableNode = textNode
        }
        if (mutableNode is TextNode) {
            mutableNode.parent?.let { parentNode ->
                val index = parentNode.children.indexOf(mutableNode)

                val rect = makeOutlineRect(mutableNode)
                val wrapped =
                    wrapTextInOutlineGroup(parentNode, mutableNode, rect)

                if (index != -1 && index < parentNode.children.size) {
                    parentNode.addChildAt(index, wrapped)
                } else {
                    parentNode.addChild(wrapped)
                }
            }
        } else if (mutableNode is GroupNode) {
            for (pathNode in mutableNode.children.filterIsInstance<ShapeNode>()) {
                val strokeWidth = pathNode.property.strokeWidth
                // Widths grow by 2 and restart at 2 once past 20: 18 becomes 20, 20 becomes 22,
                // and 22 becomes 2.
                pathNode.property.strokeWidth = if (strokeWidth > 20f) 2f else strokeWidth + 2f
                pathNode.property.style = Paint.Style.STROKE
            }
        }
    }
}
