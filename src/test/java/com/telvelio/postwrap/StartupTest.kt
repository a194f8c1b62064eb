/*
 * Checks with Robolectric that the startup screen starts InputActivity and finishes itself, and
 * that the intent it sends opens an input screen whose toolbar is shown. It also checks that
 * Logger and AnalyticsTracker write lines to the log under the FirebaseCrashlytics and
 * FirebaseAnalytics tags.
 */
package com.telvelio.postwrap

import app.tracking.AnalyticsTracker
import app.tracking.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telvelio.postwrap.input.InputActivity
import com.telvelio.postwrap.ui.startup.StartupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartupTest {

    @Test
    fun startupHandsOnToInputAndFinishes() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        val next = shadowOf(startup).nextStartedActivity
        assertEquals(InputActivity::class.java.name, next.component?.className)
        assertTrue(startup.isFinishing)
        // The intent the startup screen sent is passed on, so the input screen starts with exactly
        // the extras the app would give it.
        val input = Robolectric.buildActivity(InputActivity::class.java, next).setup().get()
        assertTrue(input.findViewById<android.view.View>(R.id.toolbar).isShown)
    }

    @Test
    fun logsAndEventsReachTheServiceStandIns() {
        Logger.debugDefaultTag("hello")
        AnalyticsTracker.track("poster_saved")
        // The debug message must come out with "PostWrap: " in front of it, while the event line
        // only has to begin with the event name.
        assertTrue(ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG).any { it.msg == "PostWrap: hello" })
        assertTrue(ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).any { it.msg.startsWith("poster_saved") })
    }
}
