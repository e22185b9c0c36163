/*
 * Writes SDK messages to Android logcat under one fixed tag and can also forward them as
 * AdLogEvent objects to a custom logger. Both the custom logger and the verbose flag are shared
 * mutable state of this single object.
 */
package io.adn.sdk.internal.common.logger

import android.util.Log

/** The logger class. */
internal object Logger {
    private const val TAG = "[AdnSdk]"
    /**
     * Stays null until setCustomAdLogger is called, so events passed to log before then are
     * dropped.
     */
    private var customAdLogger: CustomAdEventLogger? = null

    var isVerbose = false

    /**
     * Replace the logger instance.
     *
     * @param logger the instance of logger
     */
    fun setCustomAdLogger(logger: CustomAdEventLogger) {
        customAdLogger = logger
    }

    fun log(event: AdLogEvent) {
        customAdLogger?.log(event)
    }

    /**
     * Send log to console, only for sdk.
     *
     * @param msg Log message.
     */
    fun external(msg: String) {
        // Logcat output here depends on isVerbose, but the event is forwarded either way.
        if (isVerbose) {
            Log.v(TAG, msg)
        }

        log(AdLogEvent.LogMessage(message = msg))
    }

    fun internal(className: String, msg: String) {
        d(className, msg)
        log(AdLogEvent.LogMessage(message = msg))
    }

    fun d(className: String, msg: String) {
        log(className, msg, Log.DEBUG)
    }

    fun e(className: String, msg: String?) {
        // A null or empty message is not logged at all.
        if (msg.isNullOrEmpty()) {
            return
        }

        log(className, msg, Log.ERROR)
    }

    fun e(className: String, throwable: Throwable) {
        // Uses toString when the throwable has no message.
        log(className, throwable.message ?: throwable.toString(), Log.ERROR)
    }

    private fun log(className: String?, msg: String?, level: Int) {
        Log.println(level, TAG, "$className: $msg")
    }
}
