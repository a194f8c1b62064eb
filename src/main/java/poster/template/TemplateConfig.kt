package poster.template

import app.effects.CropNode
import app.panel.item.ItemType
import app.panel.item.ResourceItem
import app.panel.item.Value
import app.panel.item.ValueItem
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.image.ImageNode
import com.cytavel.data.shape.ShapeNode
import com.cytavel.data.text.TextNode
import com.telvelio.postwrap.R

/**
 * How many recent colours are kept.
 */
private const val RECENT_COUNT = 10

/** Icons of the text layouts 0..6. */
private val LAYOUT_ICONS = listOf(
    R.drawable.ic_layout_0, R.drawable.ic_layout_1, R.drawable.ic_layout_2, R.drawable.ic_layout_3,
    R.drawable.ic_layout_4, R.drawable.ic_layout_5, R.drawable.ic_layout_6
)

/** Icons of the corner types 0..10 (see TemplateApplier). */
private val CORNER_ICONS = listOf(
    R.drawable.ic_corner_0, R.drawable.ic_corner_1, R.drawable.ic_corner_2, R.drawable.ic_corner_3,
    R.drawable.ic_corner_4, R.drawable.ic_corner_5, R.drawable.ic_corner_6, R.drawable.ic_corner_7,
    R.drawable.ic_corner_8, R.drawable.ic_corner_9, R.drawable.ic_corner_10
)

/** Icons of the effect codes 0..7 (see EffectFactory). */
private val EFFECT_ICONS = listOf(
    R.drawable.ic_effect_0, R.drawable.ic_effect_1, R.drawable.ic_effect_2, R.drawable.ic_effect_3,
    R.drawable.ic_effect_4, R.drawable.ic_effect_5, R.drawable.ic_effect_6, R.drawable.ic_effect_7
)

/**
 * The options the editor offers (layouts, corners, effects) and the colours it remembers: recent
 * picks and the palette of the photo.
 */
class TemplateConfig {
    // The getters return copies, so callers cannot change these lists.
    private val recent = mutableListOf<Int>()
    private val colors = mutableListOf<Int>()

    /** Most recent first. */
    fun getRecent(): List<Int> = recent.toList()

    fun getColors(): List<Int> = colors.toList()

    // A colour already in the list moves to the front instead of appearing twice. Adding a new
    // colour to a full list drops the eleventh, the oldest.
    fun addRecent(color: Int) {
        recent.remove(color)
        recent.add(0, color)
        if (recent.size > RECENT_COUNT) recent.removeAt(RECENT_COUNT)
    }

    /**
     * Stores the photo's palette; it is usable when it holds at least a text and a page colour.
     */
    fun addColors(colors: Set<Int>): Boolean {
        // The palette is replaced, not merged. It is stored even with fewer than two colours, in
        // which case false is returned.
        this.colors.clear()
        this.colors.addAll(colors)
        return colors.size >= 2
    }

    // The option index is the layout id or corner type itself, because the icon lists are in that
    // order. Images offer no options.
    fun getOptions(type: ItemType): List<ValueItem> = when (type) {
        ItemType.TEXT -> LAYOUT_ICONS
        ItemType.SHAPE -> CORNER_ICONS
        ItemType.IMAGE -> emptyList()
    }.mapIndexed { i, icon -> ValueItem(icon, Value(type, i)) }

    /**
     * Layouts for the texts and corner types for the shapes in [node]'s tree.
     */
    fun getOptionsFor(node: Node?): List<ValueItem> {
        // A null node offers no options.
        if (node == null) return emptyList()
        // When the tree holds both kinds, text options come before shape options.
        return (if (node.any { it is TextNode }) getOptions(ItemType.TEXT) else emptyList()) +
            (if (node.any { it is ShapeNode }) getOptions(ItemType.SHAPE) else emptyList())
    }

    /**
     * The effect codes that act on something in [node]'s tree; all of them for the whole poster
     * (null). Code 0 (ungroup, plain style) always fits.
     */
    fun filterTypes(node: Node?): List<ResourceItem> =
        EFFECT_ICONS.indices.filter { code ->
            node == null || when (code) {
                // Codes 1 to 3 need a path, 4 to 6 a text and 7 an image. A tree with none of
                // these is offered only code 0.
                1, 2, 3 -> node.any { it is PathNode }
                4, 5, 6 -> node.any { it is TextNode }
                7 -> node.any { it is ImageNode }
                else -> true
            }
        }.map { ResourceItem(EFFECT_ICONS[it], it) }
}

/**
 * The clip path of a crop is not drawn, so it takes no colour.
 */
fun isPathExcluded(node: PathNode): Boolean = node.parent is CropNode
