/*
 * Panel item with value -1 that resolves to ToolIds.moreFonts, bound as a drawable.
 */
package app.panel.item

import app.analytics.ToolIds

class PlaceholderItem : Item<Int, Int>(-1) {
    override fun resolve(): Int {
        return ToolIds.moreFonts
    }
}
