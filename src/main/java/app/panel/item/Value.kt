/*
 * Pairs an ItemType with an int, and data-class equality compares both fields.
 */
package app.panel.item

data class Value(
    val type: ItemType,
    val value: Int
)
