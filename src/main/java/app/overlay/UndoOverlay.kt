/*
 * This overlay is shown only while it is visible and the shared history can undo; undo delegates
 * to that history.
 */
package app.overlay

import com.cytavel.data.data.Node

class UndoOverlay(val id: Int, private val undoHistory: UndoHistory) : Overlay {

    private var visible = false

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun isVisible(): Boolean = visible && undoHistory.canUndo()

    fun undo(): Node = undoHistory.performUndo()
}
