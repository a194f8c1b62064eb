/*
 * Applies template options to a node tree, either to one chosen element or, when the element is
 * null, across the root. Each public method turns an integer option into a change: a colour or a
 * random colour pair, an effect from EffectFactory, a font index, or a layout. The layout number
 * means a text layout for text nodes and a corner style for shapes. Corner styles swap each
 * affected ShapeNode in the tree for a new rectangle or circle copy through replaceWith.
 */
package app.randomize

import android.graphics.Paint
import com.cytavel.data.data.Fontable
import com.cytavel.data.data.GroupNode
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.shape.CircleNode
import com.cytavel.data.shape.RectangleNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.FontManager
import com.cytavel.data.text.TextNode
import colour.ColourSource
import app.effects.EffectFactory
import app.effects.NodeEffect
import app.effects.StencilNode
import app.effects.StencilWrapEffect
import app.effects.TextHighlightEffect
import app.effects.TextOutlineEffect
import app.panel.item.ItemType
import palette.ColourPairFactory
import palette.ColourWheel
import kotlin.random.Random
import app.tracking.Logger
import poster.cornerRadius
import poster.template.TemplateConfig

class TemplateApplier(val configuration: TemplateConfig) {
    private val random = Random.Default
    /**
     * Lazy, so the wheel and the pair factory are built only when a random colour (-10101) is
     * first asked for.
     */
    private val colourWheel: ColourWheel by lazy { ColourWheel(ColourSource()) }
    private val colourPairFactory:ColourPairFactory by lazy { ColourPairFactory(colourWheel) }

    /**
     * Gives null when the root has no children or its first child is not a shape. applyLayout uses
     * this to keep that shape out of corner changes.
     */
    private fun firstShapeChild(node: Node): ShapeNode? =
        node.children.firstOrNull() as? ShapeNode

    // Puts a copy of this node in the given form in its place and returns the copy
    private inline fun <reified T : Node> ShapeNode.replaceWith(newNode: T): T {
        val replacement = copyWorkAround(newNode)
        // The listener is copied before switch, so the replacement already has it when it takes
        // the original's place; the flush mode is set after the switch.
        replacement.flushListener = flushListener
        switch(replacement)
        replacement.flushMode = Node.FlushMode.MEASURE
        return replacement as T
    }

    /**
     * The radius is read from the node before it is replaced. Type 0 gives a plain rectangle and 1
     * a circle. Type 2 rounds all four radius pairs. Types 3–6 zero one pair, and 7–10 zero two
     * pairs. For example, type 3 zeros the first pair of the eight values. Any other type leaves
     * the node unchanged.
     */
    private fun applyCornerRadius(node: ShapeNode, type: Int) {
        val radius = cornerRadius(node)
        when (type) {
            0 -> node.replaceWith(RectangleNode(null))
            1 -> node.replaceWith(CircleNode(null))
            2 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius) })
            3 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, radius, radius) })
            4 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, 0f, 0f, radius, radius, radius, radius) })
            5 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, radius, radius) })
            6 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, 0f, 0f) })
            7 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, radius, radius) })
            8 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(0f, 0f, radius, radius, radius, radius, 0f, 0f) })
            9 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f) })
            10 -> node.replaceWith(RectangleNode(null).apply { cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius) })
        }
    }

    /**
     * A TEXT section changes only text layouts, and a SHAPE section changes only corners. Any
     * other section, null included, does both.
     */
    private fun applyShapeLayout(node: Node, section: ItemType?, type: Int, firstShape: ShapeNode?) {
        when (section) {
            ItemType.TEXT -> node.filterIsInstance<TextNode>().forEach { it.layout = type }
            ItemType.SHAPE -> node.filterIsInstance<ShapeNode>().filter { it != firstShape }.forEach { applyCornerRadius(it, type) }
            else -> {
                node.filterIsInstance<TextNode>().forEach { it.layout = type }
                // Shapes in a mixed section get a corner type picked at random from the configured
                // SHAPE options rather than `type`. random() throws if there are no such options.
                val cornerType = configuration.getOptions(ItemType.SHAPE).map { it.value.value }.random()
                node.filterIsInstance<ShapeNode>().filter { it != firstShape }.forEach { applyCornerRadius(it, cornerType) }
            }
        }
    }

    /**
     * Outline, highlight and stencil-wrap effects on a group or stencil go to the first text node
     * inside it. The container gets only the base effect, and if it holds no text, only the base
     * effect is applied. In every other case both effects go on the node itself, base first.
     */
    private fun applyEffectToNode(node: Node, effect: NodeEffect, baseEffect: NodeEffect) {
        if (node is GroupNode || node is StencilNode) {
            if (effect is TextOutlineEffect || effect is TextHighlightEffect || effect is StencilWrapEffect) {
                val textNode = node.filterIsInstance<TextNode>().firstOrNull()
                baseEffect.apply(node)
                if (textNode != null) {
                    effect.apply(textNode)
                }
                return
            }
        }
        baseEffect.apply(node)
        effect.apply(node)
    }
    /**
     * Text and stroked shapes take the first colour. Shapes with any other paint style take the
     * second.
     */
    private fun applyColorRange(root: Node, colors: Pair<Int, Int>) {
        root.filterIsInstance<TextNode>().forEach { it.property.color = colors.first }
        root.filterIsInstance<ShapeNode>().forEach {
            if (it.property.style == Paint.Style.STROKE) it.property.color = colors.first
            else it.property.color = colors.second
        }
    }
    // A color of -10101 asks for a random colour pair
    fun applyColor(root: Node, element: Node?, color: Int) {
        // The random pair comes from an index in 0..131 and a seed in 0..99999. A fixed colour
        // becomes a pair of two equal values.
        val colors = if (color == -10101) {
            colourPairFactory.createColourPair(random.nextInt(132), random.nextInt(100000))
        } else Pair(color, color)
        if (element != null) {
            if (element is GroupNode) {
                if (color != -10101) {
                    element.filterIsInstance<TextNode>().forEach {
                        it.property.color = colors.first
                    }
                } else {
                    applyColorRange(element, colors)
                }
            } else {
                // An element that is not a group has only its PathNodes recoloured.
                element.filterIsInstance<PathNode>().forEach {
                    it.property.color = colors.first
                }
            }
        } else {
            // With no element and a fixed colour, every ShapeNode is recoloured and text is left
            // as it is.
            if (color != -10101) {
                root.filterIsInstance<ShapeNode>().forEach {
                    it.property.color = colors.first
                }
            } else{
                applyColorRange(root, colors)
            }
        }
    }

    fun applyEffect(root: Node, element: Node?, effect: Int) {
        // The parameter is shadowed by the effect it names. Type 0 is always applied first as the
        // base effect.
        val effect = EffectFactory.forType(effect)
        val baseEffect = EffectFactory.forType(0)
        Logger.debug("AbstractRandomTemplate", "Applying effect: $effect")
        if (element != null) {
            applyEffectToNode(element, effect, baseEffect)
        } else {
            // With no element, only the root's direct children that are not shapes are affected.
            root.children.filterNot { it is ShapeNode }.forEach {
                applyEffectToNode(it, effect, baseEffect)
            }
        }
    }

    fun applyFont(root: Node, element: Node?, font: Int) {
        var font = font
        // The remainder keeps a non-negative index below the font count. For example, 23 with 20
        // fonts gives 3. A negative input stays negative, and a count of zero throws.
        font %= FontManager.getCount()
        if (element != null) {
            element.filterIsInstance<Fontable>().forEach {
                it.font = font
            }
        } else {
            root.filterIsInstance<Fontable>().forEach {
                it.font = font
            }
        }
    }

    fun applyLayout(root: Node, element: Node?, layout: Int, section: ItemType?) {
        if (element != null) {
            if (element is TextNode) {
                element.layout = layout
                // Each text layout change also draws a fresh seed in 0..9999998.
                element.layoutSeed = Random.Default.nextInt(9999999)
            } else if (element is ShapeNode) {
                applyCornerRadius(element, layout)
            } else {
                // No shape is excluded here, unlike the root case below.
                applyShapeLayout(element, section, layout, null)
            }
        } else {
            applyShapeLayout(root, section, layout, firstShapeChild(root))
        }
    }

    /**
     * Like applyEffect, but there is no base effect and no redirection to text nodes, so the
     * effect always lands on the element or child itself.
     */
    fun applyEffectOrChildren(root: Node, element: Node?, effect: Int) {
        val effect = EffectFactory.forType(effect)
        if (element != null) {
            effect.apply(element)
        } else {
            root.children.filterNot { it is ShapeNode }.forEach {
                effect.apply(it)
            }
        }
    }
}
