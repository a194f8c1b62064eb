/*
 * This is the contract for overlays that can be shown, hidden and queried.
 */
package app.overlay

interface Overlay {

    fun isVisible(): Boolean

    fun setVisible(visible: Boolean)
}
