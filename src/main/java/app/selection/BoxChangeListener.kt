/*
 * Callback that receives the selection box that has just changed.
 */
package app.selection

interface BoxChangeListener {
    fun onBoxChanged(changed: SelectionBox<*>)
}
