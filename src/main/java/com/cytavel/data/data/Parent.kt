/*
 * Gives a self-typed tree, where T is the concrete node type, its parent link, ordered child list
 * and navigation. Each add method sets the child's parent before inserting it, then reports to
 * this node's changeListener; removals also report to it, while switch reports through the
 * parent's listener. Lookups such as childAt, siblings and root climb parent links, and iteration
 * is delegated to BreadthFirstIterator rooted at the node itself.
 */
package com.cytavel.data.data

abstract class Parent<T : Parent<T>>(@Transient var parent: T?) : Iterable<T> {


    private val childList = mutableListOf<T>()

    @Transient
    var changeListener: ChangeListener<T>? = null

    val children: MutableList<T> get() = childList

    /**
     * Index of this node in its parent's list; -1 for a root or when the parent does not list it.
     */
    val childAt: Int
        get() {
            val parent = this.parent
            if (parent != null) {
                return parent.childIndex(this as T)
            }
            return -1
        }

    val root: T
        get() {
            var r = this as T
            var p = parent
            while (p != null) {
                r = p
                p = p.parent
            }
            return r
        }

    /**
     * Ancestor directly under the root: a root or a direct child of the root returns itself, and a
     * grandchild returns its parent.
     */
    val penUltimateRoot: T
        get() {
            var r = this as T
            var p = parent
            while (p?.parent != null) {
                r = p
                p = p.parent
            }
            return r
        }

    /**
     * Other children of the same parent, compared by equality, so any child equal to this one is
     * dropped too; empty for a root.
     */
    val siblings: List<T>
        get() {
            val parent = this.parent
            if (parent != null) {
                return parent.children
                    .filter { it != this }
            }
            return emptyList()
        }

    val isRoot: Boolean
        get() = parent == null

    fun addChild(child: T) {
        addChildAfter(child)
    }

    fun addChildAfter(child: T) {
        child.parent = this as T
        childList.add(child)
        changeListener?.childAdded(child)
    }

    fun addChildAt(index: Int, child: T) {
        child.parent = this as T
        childList.add(index, child)
        changeListener?.childAdded(child)
    }

    fun addChildBefore(child: T) {
        child.parent = this as T
        childList.add(0, child)
        changeListener?.childAdded(child)
    }

    fun addChildren(children: List<T>) {
        children.forEach { childNode -> childNode.parent = this as T }
        childList.addAll(children)
        changeListener?.childrenAdded(children)
    }

    /**
     * Inserting at this node's own index puts the sibling straight before it: at index 2 the
     * sibling takes 2 and this node moves to 3. A root does nothing.
     */
    fun addSiblingBefore(sibling: T) {
        val index = parent?.childIndex(this as T)
        index?.let { idx ->
            val siblingIndex = when {
                idx - 1 < 0 -> 0
                else -> idx
            }
            parent?.addChildAt(siblingIndex, sibling)
        }
    }

    /**
     * Needs a non-null parent, since that is returned with !!; a copy of each child is appended to
     * it through addChild, so its listener sees each one.
     */
    open fun copy(parent: T? = null): T {
        children.forEach {
            parent?.addChild(it.copy())
        }
        return parent!!
    }

    fun childIndex(child: T) = children.indexOf(child)

    fun hasChild(child: T) = children.contains(child)

    fun hasChildren() = children.isNotEmpty()

    override fun iterator(): Iterator<T> = BreadthFirstIterator(this as T).iterator()

    fun removeAllChildren(): List<T> {
        val removedChildren = mutableListOf<T>()
        removedChildren.addAll(childList)
        childList.clear()
        removedChildren.forEach {
            changeListener?.childRemoved(it)
        }
        return removedChildren
    }

    fun removeChild(child: T) {
        childList.remove(child)
        changeListener?.childRemoved(child)
    }

    fun removeFromParent() {
        parent?.removeChild(this as T)
    }

    /**
     * Adding at the old index before removing keeps the position, so [a, this, c] becomes [a, new,
     * c]. A root returns without change.
     */
    fun switch(newChild: T) {
        val parent = this.parent ?: return
        val index = parent.childIndex(this as T)
        newChild.parent = parent
        parent.childList.add(index, newChild)
        parent.childList.remove(this)
        parent.changeListener?.switch(newChild, this)
    }

    interface ChangeListener<T> {
        fun childAdded(child: T)
        fun childRemoved(child: T)
        fun childrenAdded(children: List<T>)
        fun switch(newChild: T, oldChild: T)
    }
}
