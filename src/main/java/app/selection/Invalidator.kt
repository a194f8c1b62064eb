/*
 * Single callback that asks its implementer to invalidate, with no arguments or result.
 */
package app.selection

interface Invalidator {
    fun invalidate()
}
