package com.telvelio.postwrap

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condition] holds (work on other threads posts back to it). The limit is
 * generous: the build machine's cores are shared, and a slow run must not read as a failure.
 */
fun awaitMain(seconds: Long = 60, condition: () -> Boolean) {
    val end = System.nanoTime() + seconds * 1_000_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.nanoTime() > end) throw AssertionError("timed out after $seconds s")
        // Sleeping between checks gives the other threads time to post their work back.
        Thread.sleep(10)
    }
}
