/*
 * Adapts the tracker's event callback to Firebase Analytics, passing each event name and its
 * optional parameter bundle straight to logEvent.
 */
package app.analytics2

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import app.tracking.AnalyticsTracker

/**
 * Forwards AnalyticsTracker events to Firebase Analytics.
 */
class AnalyticsEventSink(private val analytics: FirebaseAnalytics) : AnalyticsTracker.EventLogger {

    override fun onEvent(name: String, params: Bundle?) {
        analytics.logEvent(name, params)
    }
}
