/*
 * Overlay that stores only an id and a visible flag, which starts hidden; it is not an Item.
 */
package app.panel.item

import app.overlay.Overlay

class VisibilityItem(val id: Int) : Overlay {

    private var visible = false

    override fun isVisible() = visible

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
