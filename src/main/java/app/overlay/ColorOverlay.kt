/*
 * This overlay is shown only when made visible and a selection box is set, and it reports the
 * node's color for PathNodes, otherwise null.
 */
package app.overlay

import app.selection.SelectionBox
import com.cytavel.data.data.PathNode

class ColorOverlay(val id: Int) : Overlay {

    var node: SelectionBox<*>? = null
    private var visible = false

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun isVisible(): Boolean = visible && node != null

    fun getColor(): Int? {
        return (node?.node as? PathNode)?.property?.color
    }
}
