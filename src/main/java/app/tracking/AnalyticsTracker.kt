/*
 * Forwards named events with optional bundles to one replaceable listener and debug-logs each one.
 */
package app.tracking

import android.os.Bundle
import androidx.core.os.bundleOf

object AnalyticsTracker {
    private var listener: EventLogger? = null

    fun track(eventName: String, bundle: Bundle? = null) {
        // With no listener set, events are only logged.
        listener?.onEvent(eventName, bundle)
        Logger.debug("Analytics", "Event tracked = $eventName : $bundle")
    }

    fun setListener(listener: EventLogger?) {
        this.listener = listener
    }

    fun trackItem(eventName: String, itemName: String) {
        // Wraps the item under the key item_name.
        track(eventName, bundleOf("item_name" to itemName))
    }

    interface EventLogger {
        fun onEvent(eventName: String, bundle: Bundle?)
    }
}
