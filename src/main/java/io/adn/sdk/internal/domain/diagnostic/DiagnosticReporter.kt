package io.adn.sdk.internal.domain.diagnostic

import android.os.SystemClock
import io.adn.sdk.internal.common.logger.AdLogEvent
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder

/**
 * Hands diagnostic events on through the Logger: the start of a show, then its success or failure with the
 * time since the show started.
 */
internal class DiagnosticReporter {
    private var showStartedAt = 0L

    /**
     * Call this at each show start; success and failure measure from the last call.
     */
    fun updateShowStartedDate() {
        showStartedAt = SystemClock.elapsedRealtime()
    }

    fun reportStart(event: DiagnosticEventBuilder) = report(event, "start", event.params())

    fun reportSuccess(event: DiagnosticEventBuilder) = report(event, "success", event.params() + showDuration())

    fun reportFailure(event: DiagnosticEventBuilder, exception: AdException) =
        report(event, "failure", event.params() + showDuration() + ("error" to exception.message))

    /**
     * elapsedRealtime counts from boot and keeps running in deep sleep, so wall-clock changes
     * don't skew the duration.
     */
    private fun showDuration() = "duration_ms" to SystemClock.elapsedRealtime() - showStartedAt

    private fun report(event: DiagnosticEventBuilder, status: String, params: Map<String, Any?>) =
        Logger.log(AdLogEvent.LogMessage("diagnostic ${event.name} $status $params"))
}
