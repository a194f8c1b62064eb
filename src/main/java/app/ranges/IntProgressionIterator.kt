/*
 * Steps from first toward last by step, and ends only when a value equals last, so last must be
 * reachable from first in whole steps. An empty progression sets next to last, so the first
 * nextInt throws NoSuchElementException.
 */
package app.ranges

import java.util.NoSuchElementException

internal class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val last = last

    private var hasRemaining = if (step > 0) first <= last else first >= last
    private var next = if (hasRemaining) first else last

    override fun hasNext(): Boolean = hasRemaining

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasRemaining) throw NoSuchElementException()
            hasRemaining = false
        } else {
            next += step
        }
        return value
    }
}
