/*
 * Walks the tree level by level once, at construction, recording the root and then each polled
 * node's children in queue order. For example, a root with children A and B, where A has child C,
 * yields root, A, B, C. Iteration reads that snapshot, so later tree changes are not seen. The
 * position lives on the Iterable, so every iterator it returns shares that position, and the order
 * can be walked only once.
 */
package com.cytavel.data.data

import java.util.ArrayDeque
import java.util.NoSuchElementException

class BreadthFirstIterator<T : Parent<T>>(node: T) : Iterable<T> {

    private var currentIndex = 0

    private val elements = mutableListOf<T>()

    init {
        elements.add(node)

        var deque = ArrayDeque<T>().apply { add(node) }
        while (!deque.isEmpty()) {
            deque.poll()?.children?.forEach { child ->
                elements.add(child)
                deque.add(child)
            }
        }
    }

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {

            override fun next(): T {
                if (!hasNext()) {
                    throw NoSuchElementException("Iteration is done outside boundary: index/size = $currentIndex:${elements.size}")
                }
                val i = elements[currentIndex]
                currentIndex++
                return i
            }

            override fun hasNext(): Boolean {
                return currentIndex < elements.size
            }
        }
    }
}
