/*
 * Sealed base for panel entries: value drives content diffing, and resolve drives identity and
 * display.
 */
package app.panel.item

sealed class Item<T : Any, U : Any>(val value: U) {
    abstract fun resolve(): T
}
