package app.panel.item

import app.analytics.ToolIds

/**
 * Renders the none-tool icon; the -1 value is a shared placeholder.
 */
class NoneItem() : Item<Int, Int>(-1) {
    override fun resolve(): Int {
        return ToolIds.eyedropper
    }
}
