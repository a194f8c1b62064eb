/*
 * This overlay holds a selection box that it can duplicate as an offset copy, inserting the copy
 * into the parents and deactivating the original.
 */
package app.overlay

import app.selection.SelectionBox
import com.cytavel.data.data.Mode

class GhostOverlay(val id: Int, density: Float) : Overlay {

    /**
     * The offset is scaled by density: a density of 2.0 shifts the copy by 40 on both axes.
     */
    private val offset = density * 20f

    var node: SelectionBox<*>? = null
    private var visible = false

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun isVisible(): Boolean = visible && node != null

    fun createOffsetCopy(): SelectionBox<*>? {
        val node = node ?: return null
        val copy = node.copy()
        copy.bounds.movePath(offset, offset)
        copy.node.bounds.movePath(offset, offset)
        node.mode = Mode.INACTIVE
        copy.parent?.addChildBefore(copy)
        copy.node.parent?.addChild(copy.node)
        return copy
    }
}
