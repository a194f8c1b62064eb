package support

import app.tracking.Logger
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Log sink that hands every log line and exception to Crashlytics.
 */
class CrashlyticsLogSink(private val crashlytics: FirebaseCrashlytics) : Logger.LogSink {

    override fun onLog(tag: String, msg: String) {
        // The tag is folded into the line as "tag: msg", since log takes a single string.
        crashlytics.log("$tag: $msg")
    }

    override fun onException(tr: Throwable) {
        crashlytics.recordException(tr)
    }
}
