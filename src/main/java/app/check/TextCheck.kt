package app.check

import app.tracking.AnalyticsTracker

/**
 * Reports whether the submitted texts passed BidiText.isUnidirectional.
 */
object TextCheck {
    fun report(allPassed: Boolean) {
        // Sends "passed" or "failed" under the item name text_check.
        AnalyticsTracker.trackItem("text_check", if (allPassed) "passed" else "failed")
    }
}
