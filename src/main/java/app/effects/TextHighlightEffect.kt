/*
 * Puts a text node on a filled background box. The box and the text share a new group: the box is
 * 40 units larger on each axis, is hidden from selection and takes its colour from the colour
 * wheel, based on the text colour, while the text is inset by 20. Stencils and groups are first
 * ungrouped down to their first text node, and the new group replaces the text at its old index.
 */
package app.effects

import android.graphics.Paint
import android.graphics.RectF
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Mode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.files.Bounds
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.TextNode

class TextHighlightEffect : NodeEffect {

    private fun wrapTextInHighlightGroup(
        node: Node,
        text: TextNode,
        rect: ShapeNode
    ): GroupNode {
        val group = GroupNode(node)

        rect.selectionMode = Mode.HIDDEN
        group.addChild(rect)

        group.bounds.set(rect.bounds)
        // The group takes the box's bounds, and the box is moved to the group's origin while
        // keeping its size.
        rect.bounds.set(RectF(0f, 0f, rect.bounds.width(), rect.bounds.height()))
        text.removeFromParent()
        group.addChild(text)
        // An inset of 20 centres the text, because the box is 20 larger on each side.
        text.bounds.set(RectF(20f, 20f, 20f + text.bounds.width(), 20f + text.bounds.height()))
        group.selectionMode = text.selectionMode
        return group
    }

    private fun makeHighlightBox(node: PathNode): ShapeNode {
        val rect = Bounds(node.bounds)
        val rectangle = RectangleNode(null)
        rectangle.bounds.set(rect)
        // Grow the box by 40 on each axis around its center
        val rectBounds = rectangle.bounds
        // These factors make the box 40 wider and 40 taller. A 100 by 30 text gives factors of 1.4
        // and about 2.33, which makes a 140 by 70 box.
        val scaleX = (rectBounds.width() + 40f) / rectBounds.width()
        val scaleY = (rectBounds.height() + 40f) / rectBounds.height()
        rectBounds.scalePath(rectBounds.center.x, rectBounds.center.y, scaleX, scaleY)

        rectangle.property.color = ColourWheelHolder.colourWheel.backgroundColorFor(node.property.color)
        rectangle.property.alpha = node.property.alpha
        rectangle.property.style = Paint.Style.FILL_AND_STROKE
        rectangle.property.strokeWidth = 2f

        rectangle.flushMode = Node.FlushMode.MEASURE
        return rectangle
    }

    override fun apply(node: Node) {
        var mutableNode = node
        if (mutableNode is StencilNode || mutableNode is GroupNode) {
            val textNode = mutableNode.filterIsInstance<TextNode>().firstOrNull()
            UngroupEffect().apply(mutableNode)
            if (textNode != null) mutableNode = textNode
        }
        if (mutableNode is TextNode) {
            mutableNode.parent?.let { parentNode ->
                val index = parentNode.children.indexOf(mutableNode)

                val rect = makeHighlightBox(mutableNode)
                val wrapped =
                    wrapTextInHighlightGroup(parentNode, mutableNode, rect)

                // The index was taken before the text left its parent, so a former last child
                // falls through to addChild.
                if (index != -1 && index < parentNode.children.size) {
                    parentNode.addChildAt(index, wrapped)
                } else {
                    parentNode.addChild(wrapped)
                }
            }
        }
    }
}
