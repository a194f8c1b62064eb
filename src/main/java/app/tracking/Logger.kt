/*
 * Routes debug, info, error and exception messages to an optional sink and, when debug is enabled,
 * to Android's Log. The setters change this shared state for all later callers.
 */
package app.tracking

import android.util.Log

object Logger {
    private var sink: LogSink? = null
    private var debugEnabled = false
    /**
     * Tag used by the DefaultTag variants; changing it affects only later calls.
     */
    private var defaultTag = "Logger"
    @JvmStatic
    fun debugWithClassName(tag: Any, msg: String) = debug(tag.javaClass.simpleName, msg)

    @JvmStatic
    fun debugDefaultTag(msg: String) = debug(defaultTag, msg)

    @JvmStatic
    fun debug(tag: String, msg: String) {
        // The sink receives the message whether or not debug is enabled.
        sink?.onLog(tag, msg)
        if (debugEnabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun errorDefaultTag(msg: String) = error(defaultTag, msg)

    @JvmStatic
    fun error(tag: String, msg: String) {
        sink?.onLog(tag, msg)
        if (debugEnabled) Log.e(tag, msg)
    }

    @JvmStatic
    fun logException(tag: String, message: String?, tr: Throwable) {
        // The sink gets only the throwable; the tag and message reach Log alone.
        sink?.onException(tr)
        if (debugEnabled) Log.e(tag, message, tr)
    }

    @JvmStatic
    fun logExceptionWithTag(tag: String, tr: Throwable) {
        logException(tag, tr.message, tr)
    }

    @JvmStatic
    fun logExceptionDefaultTag(tr: Throwable) {
        logException(defaultTag, tr.message, tr)
    }

    @JvmStatic
    fun infoWithClassName(tag: Any, msg: String) = info(tag.javaClass.simpleName, msg)

    @JvmStatic
    fun infoDefaultTag(msg: String) = info(defaultTag, msg)

    @JvmStatic
    fun info(tag: String, msg: String) {
        sink?.onLog(tag, msg)
        if (debugEnabled) Log.i(tag, msg)
    }

    fun setSink(sink: LogSink?) {
        this.sink = sink
    }

    fun setDebugEnabled(enabled: Boolean) {
        this.debugEnabled = enabled
    }

    fun setDefaultTag(tag: String) {
        this.defaultTag = tag
    }

    interface LogSink {
        fun onLog(tag: String, msg: String)

        fun onException(tr: Throwable)
    }
}
