/*
 * Brightens the alpha of every path node reached from the given node by a fixed 30 steps, wrapping
 * past 255.
 */
package app.effects

import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode

class AlphaShiftEffect : NodeEffect {

    override fun apply(node: Node) {
        node.filterIsInstance<PathNode>().forEach { pathNode ->
            val shiftAmount = 30
            val newAlpha = pathNode.property.alpha + shiftAmount
            // Values above 255 wrap by subtracting 255, so alpha 240 becomes 270 - 255 = 15.
            pathNode.property.alpha = if (newAlpha > 255) newAlpha - 255 else newAlpha
        }
    }
}
