/*
 * Callbacks for a chosen action type and for generic notifications.
 */
package app.selection2

import app.actions.ActionType

interface SelectionListener {
    fun onTypeChosen(type: ActionType)
    fun <T, E> notifyWith(value: T, callback: (E) -> Unit)
}
