package io.adn.sdk.internal.common.logger

/** An event that the [Logger] hands to the custom ad logger. */
sealed class AdLogEvent {
    /**
     * Sealed, so a when over AdLogEvent is exhaustive. LogMessage is the only kind.
     */
    data class LogMessage(val message: String) : AdLogEvent()
}
