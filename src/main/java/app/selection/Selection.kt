/*
 * Mutable holder for one selection box, which is null when nothing is held.
 */
package app.selection

data class Selection(
    var box: SelectionBox<*>?
)
