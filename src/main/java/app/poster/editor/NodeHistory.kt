package app.poster.editor

import com.cytavel.data.data.Node

class NodeHistory {

    private val nodes: MutableList<Node> = mutableListOf()
    private var index: Int = -1

    /**
     * Advances the cursor and appends at the end, so callers are expected to call clearRedoStack
     * first; otherwise the new node lands after stale redo entries rather than at the cursor.
     */
    fun push(node: Node) {
        // The index is clamped so that it keeps pointing at the newest entry
        // once the oldest one has been dropped to stay within the limit.
        index = (index + 1).clampIndex()
        nodes.add(node)
        // Keeps at most 10 entries by discarding the oldest, which is why the cursor is capped at
        // 9 by clampIndex.
        while (nodes.size > 10) {
            nodes.removeAt(0)
        }
    }

    fun redo(): Node? {
        val size = nodes.size
        val node = if (index + 1 >= 0 && index + 1 < size) {
            index = (index + 1).clampIndex()
            nodes[index]
        } else {
            null
        }
        return node
    }

    fun undo(): Node? {
        val size = nodes.size
        // Undo never moves below index 0, so the first pushed node can't be undone away and stays
        // current.
        val node = if (index - 1 >= 0 && index - 1 < size) {
            index = (index - 1).clampIndex()
            nodes[index]
        } else {
            null
        }
        return node
    }

    private fun Int.clampIndex() = this.coerceAtLeast(0).coerceAtMost(9)

    fun clearRedoStack() {
        // Drops every entry after the cursor; with the cursor at -1 (empty history) this clears
        // the whole list.
        nodes.subList(index + 1, nodes.size).clear()
    }

    fun getCurrent(): Node = nodes[index]

    /**
     * False before the first push, so getCurrent and replaceCurrent must only be called after this
     * returns true.
     */
    fun hasCurrent(): Boolean = index in 0..nodes.lastIndex

    fun replaceCurrent(value: Node) {
        nodes[index] = value
    }
}
