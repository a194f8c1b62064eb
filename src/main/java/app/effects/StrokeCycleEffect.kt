/*
 * Switches each reached PathNode to stroke style and widens the stroke by 1 per call, wrapping
 * once the width passes 10: a width of 3 becomes 4, and a width of 10 becomes 1.
 */
package app.effects

import android.graphics.Paint
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode

class StrokeCycleEffect : NodeEffect {
    override fun apply(node: Node) {
        for (child in node.filterIsInstance<PathNode>()) {
            child.property.style = Paint.Style.STROKE
            var strokeWidth = child.property.strokeWidth + 1f
            if (strokeWidth > 10f) strokeWidth -= 10f
            child.property.strokeWidth = strokeWidth
        }
    }
}
