package app.overlay

import com.cytavel.data.data.Node

class UndoOverlay(val index: Int, private val undoCollection: UndoHistory) : Overlay {

    var visible = false

    /**
     * Hidden when nothing is left to undo.
     */
    override fun isVisible(): Boolean = visible && undoCollection.canUndo()

    fun undo(): Node = undoCollection.performUndo()
}
