/*
 * Base view model for native ad media. It ties the media view's lifecycle to an ad measurement
 * controller and a diagnostic reporter. The first attach creates, starts and load-tracks one
 * measurement session, and every attach registers the view with it. Each switch between visible
 * and hidden opens or closes a diagnostic show event. Subclasses call notifyMediaRendered once
 * their media is actually shown, which notifies the listener and tracks the impression. destroy
 * tears down the tracker and the session.
 */
package io.adn.sdk.internal.ui.nativead

import android.view.View
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import io.adn.sdk.publisher.AdnNativeMediaOptions

internal open class NativeMediaViewModel(
    private val asset: NativeAdAsset.Media,
    val visibilityTracker: ViewVisibilityTracker,
    private val adMeasurementController: AdMeasurementController,
    private val diagnosticReporter: DiagnosticReporter,
) : Destroyable {
    /**
     * Last visibility that was reported, so diagnostics fire only on transitions; it starts false,
     * so a first hidden callback reports nothing.
     */
    private var savedIsVisible = false
    private var measurementSessionCreated = false
    private var mediaDisplayedNotified = false
    private var mediaListener: NativeAdMediaListener? = null

    /**
     * Set by subclasses and read when the media goes out of view to choose between a failure
     * report and a success report.
     */
    protected var renderingState: RenderingState = RenderingState.Progress
    protected val diagnosticAdShow = DiagnosticEventBuilder.NativeAdShow(asset)

    fun setListener(listener: NativeAdMediaListener) {
        mediaListener = listener
    }

    open fun onViewAttached(view: View) {
        createAdMeasurementSessionIfNeeded()
        adMeasurementController.registerAdSessionView(view)
    }

    open fun onViewDetached() = Unit

    open fun applyMediaOptions(options: AdnNativeMediaOptions) = Unit

    open fun onViewVisiblePercentChanged(visiblePercent: Float) {
        val isVisible = visiblePercent > VISIBILITY_THRESHOLD
        notifyMediaVisibilityChange(isVisible)
    }

    open fun onClicked() = Unit

    open fun onError(error: String) {
        renderingState = RenderingState.Failure(AdException(AdError.AssetRenderingError, error))
    }

    protected fun notifyMediaRendered() {
        // Keeps the listener callback and the impression to at most once per instance, even when a
        // subclass calls this on every progress tick.
        if (mediaDisplayedNotified) return
        mediaDisplayedNotified = true
        renderingState = RenderingState.Success
        mediaListener?.onMediaDisplayed()
        adMeasurementController.trackImpression()
    }

    override fun destroy() {
        // runCatching swallows any exception; if visibilityTracker.destroy throws, stopSession is
        // skipped.
        runCatching {
            visibilityTracker.destroy()
            adMeasurementController.stopSession()
        }
    }

    private fun notifyMediaVisibilityChange(isVisible: Boolean) {
        if (isVisible == savedIsVisible) return
        savedIsVisible = isVisible
        reportAdShow(isVisible, renderingState)
    }

    private fun createAdMeasurementSessionIfNeeded() {
        // Only the first attach sets up the session; later re-attachments just register the new
        // view.
        if (measurementSessionCreated) return
        measurementSessionCreated = true
        val adType = asset.toAnalyticsType()
        adMeasurementController.run {
            createAdSession(adType)
            startAdSession(adType)
            trackAdLoad()
        }
    }

    private fun reportAdShow(
        isVisible: Boolean,
        state: RenderingState,
    ) {
        // Becoming visible resets the builder and starts a new show event. Becoming hidden closes
        // it as a failure only for Failure; Progress and Success both close it as a success.
        if (isVisible) {
            diagnosticAdShow.resetState()
            diagnosticReporter.run {
                updateShowStartedDate()
                reportStart(diagnosticAdShow)
            }
        } else {
            when (state) {
                is RenderingState.Failure -> {
                    diagnosticReporter.reportFailure(diagnosticAdShow, state.exception)
                }

                else -> {
                    diagnosticReporter.reportSuccess(diagnosticAdShow)
                }
            }
        }
    }

    protected companion object {
        /**
         * Fraction of the view that must be on screen, strictly exceeded, for the media to count
         * as visible: more than 1%.
         */
        const val VISIBILITY_THRESHOLD = 0.01f
    }
}
