package app.overlay

import app.selection.SelectionNode
import com.cytavel.data.data.PathNode

class ColorOverlay(val index: Int) : Overlay {

    var node: SelectionNode<*>? = null
    var visible = false

    override fun isVisible(): Boolean = visible && node != null

    /**
     * Null when no node is set or it is not a PathNode.
     */
    fun getColor(): Int? {
        return (node?.node as? PathNode)?.property?.color
    }
}
