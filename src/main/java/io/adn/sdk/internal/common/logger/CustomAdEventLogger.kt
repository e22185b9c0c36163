package io.adn.sdk.internal.common.logger

/** Receives every event that the [Logger] logs; set with [Logger.setCustomAdLogger]. */
fun interface CustomAdEventLogger {
    /**
     * A fun interface, so a lambda can be passed to Logger.setCustomAdLogger.
     */
    fun log(event: AdLogEvent)
}
