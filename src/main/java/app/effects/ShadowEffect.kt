/*
 * Gives each PathNode reached by iterating the node one of eight shadow presets. Each call moves
 * to the next preset through the shared ShadowCycle counter.
 */
package app.effects

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.cytavel.data.data.Node
import com.cytavel.data.data.PathNode
import com.cytavel.data.data.Shadow

class ShadowEffect : NodeEffect {
    private fun shadowFor(cycleIndex: Int): Shadow = when (cycleIndex) {
        0 -> Shadow(5f, 5f, 5f, Color.argb(200, 0, 0, 0))
        1 -> Shadow(5f, 5f, 5f, Color.argb(200, 255, 255, 255))
        2 -> Shadow(10f, 10f, 15f, Color.argb(200, 0, 0, 0))
        3 -> Shadow(10f, 10f, 15f, Color.argb(200, 255, 255, 255))
        4 -> Shadow(15f, 15f, 10f, Color.argb(220, 0, 0, 0))
        5 -> Shadow(0f, 15f, 8f, Color.argb(200, 0, 0, 0))
        6 -> Shadow(5f, 5f, 6f, Color.argb(180, 0, 0, 0))
        7 -> Shadow(7f, 7f, 4f, Color.argb(130, 0, 0, 0))
        else -> Shadow(5f, 5f, 5f, Color.BLACK)
    }

    override fun apply(node: Node) {
        // Wraps the counter so the presets repeat from 0 through 7.
        if (ShadowCycle.cycleIndex > 7) {
            ShadowCycle.cycleIndex = 0
        }
        val shadow = shadowFor(ShadowCycle.cycleIndex)
        for (child in node.filterIsInstance<PathNode>()) {
            // Presets 6 and 7 tint the shadow with the child's own colour and keep the preset's
            // alpha. At index 6, an opaque red child gets a red shadow at alpha 180.
            if (ShadowCycle.cycleIndex >= 6) {
                shadow.color = ColorUtils.setAlphaComponent(
                    child.property.color,
                    Color.alpha(shadow.color)
                )
            }
            // A copy is stored because the same shadow object is re-tinted for the next child.
            child.property.shadow = shadow.copy()
        }
        ShadowCycle.cycleIndex++
    }
}
