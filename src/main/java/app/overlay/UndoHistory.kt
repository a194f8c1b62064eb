/*
 * The top of undoStack holds the latest pushed state, and realUndoStack holds states to return to.
 * The first push onto an empty history also stores the pending base beneath it.
 */
package app.overlay

import com.cytavel.data.data.Node
import java.util.ArrayDeque
import app.tracking.Logger

class UndoHistory {

    private var pending: Node? = null

    private val undoStack = ArrayDeque<Node>()
    private val realUndoStack = ArrayDeque<Node>()

    fun performUndo(): Node {
        Logger.debugWithClassName(this, "performUndo - ${undoStack.size} - ${realUndoStack.size}")
        if (undoStack.isNotEmpty()) {
            undoStack.pop()
        }
        // setPending(A), push(B), push(C): undo returns B, then A; popping an empty stack throws,
        // so check canUndo first.
        val top = realUndoStack.pop()
        return top.copy()
    }

    fun push(node: Node) {
        val pending = pending
        if (realUndoStack.isEmpty() && pending != null) {
            realUndoStack.push(pending)
            undoStack.push(pending)
            this.pending = null
        } else {
            undoStack.peek()?.let { realUndoStack.push(it) }
        }
        undoStack.push(node.copy())
    }

    fun canUndo(): Boolean = realUndoStack.isNotEmpty()

    fun setPending(node: Node) {
        pending = node.copy()
    }
}
