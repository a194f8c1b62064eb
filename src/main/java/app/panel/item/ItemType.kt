/*
 * Category that a Value attaches to its int: text, image or shape.
 */
package app.panel.item

enum class ItemType {
    TEXT, IMAGE, SHAPE
}
