/*
 * Passes an Event's content to the callback only on its first delivery; null events, null content
 * and already-handled events are ignored.
 */
package app.ui

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (t: T) -> Unit) :
    Observer<Event<out T>> {

    override fun onChanged(event: Event<out T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
