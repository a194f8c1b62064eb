/*
 * Checks that every row and social button on the settings screen starts the expected page and logs
 * its analytics event. The table pairs each view id with an event name and either a web address or
 * null. Null means the add-fonts screen; any address means an ACTION_VIEW intent with that address
 * as its data.
 */
package com.telvelio.postwrap.settings

import android.content.Intent
import android.view.View
import com.cytavel.fonts.ui.add.AddFontsActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.telvelio.postwrap.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /**
     * Each call builds a new activity, so the single test clicks every row on one instance.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun eachRowAndButtonStartsItsPageAndLogsItsEvent() {
        val activity = open()
        val rows = listOf(
            Triple(R.id.rlAddFonts, "Settings_AddFonts", null),
            Triple(R.id.rlRateApp, "rate_app", "https://play.google.com/store/apps/details?id=com.telvelio.postwrap"),
            Triple(R.id.rlHelp, "Settings_Help", "https://www.youtube.com/"),
            Triple(R.id.btnInstagram, "Open_Instagram", "https://www.instagram.com/"),
            Triple(R.id.btnFacebook, "Open_Facebook", "https://www.facebook.com/"),
            Triple(R.id.btnYoutube, "Open_Youtube", "https://www.youtube.com/"),
            Triple(R.id.btnTwitter, "Open_Twitter", "https://twitter.com/")
        )
        for ((id, event, url) in rows) {
            // The log is cleared before each click, so an event logged by an earlier row cannot
            // make a later row pass.
            ShadowLog.clear()
            activity.findViewById<View>(id).performClick()
            // nextStartedActivity consumes the recorded start, so each loop pass sees only the
            // intent its own click produced.
            val started = shadowOf(activity).nextStartedActivity
            if (url == null) {
                assertEquals(AddFontsActivity::class.java.name, started.component?.className)
            } else {
                assertEquals(Intent.ACTION_VIEW, started.action)
                assertEquals(url, started.dataString)
            }
            // The event name must be followed by a space in the log line, so a name that only
            // begins another name does not count; the name is also the failure message.
            assertTrue(event, ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).any { it.msg.startsWith("$event ") })
        }
    }
}
