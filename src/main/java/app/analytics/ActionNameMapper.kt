/*
 * Maps each RandomizeAction to a fixed analytics name; the when has no else, so a new enum
 * constant fails to compile until it is mapped here.
 */
package app.analytics

import app.randomize.RandomizeAction

object ActionNameMapper {
    fun toAnalyticsName(action: RandomizeAction): String {
        return when (action) {
            RandomizeAction.RANDOMIZE_LAYOUT -> "random_layout"
            RandomizeAction.RANDOMIZE_FONT -> "random_font"
            RandomizeAction.RANDOMIZE_COLOR -> "random_color"
            RandomizeAction.RANDOMIZE_EFFECT -> "random_effect"
            RandomizeAction.ADD_NODE -> "add_node"
        }
    }
}
