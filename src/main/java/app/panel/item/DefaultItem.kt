/*
 * Panel item with value -1 that resolves to ToolIds.colorWheel, bound as a drawable.
 */
package app.panel.item

import app.analytics.ToolIds

class DefaultItem() : Item<Int, Int>(-1) {
    override fun resolve(): Int {
        return ToolIds.colorWheel
    }
}
