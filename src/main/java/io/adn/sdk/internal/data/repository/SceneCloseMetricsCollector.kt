/*
 * Tracks one ad scene from show to close and turns that timeline into a metrics record. Callers
 * first call onSceneShow to fix the start and the moment the close button appears. They then
 * report interactions, click-throughs and app background/foreground changes, then onSceneClose or
 * onSceneSkipped, and finally call buildMetrics. Time spent in redirections and in the background
 * is summed in milliseconds and subtracted from both reported durations. A redirection that takes
 * the app to the background is timed once, as redirection. A skipped scene reports no durations
 * and zero counts.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.SceneCloseType
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import kotlin.math.min
import kotlin.math.round

internal class SceneCloseMetricsCollector(
    private val assetId: String?,
    private val assetType: String,
    private val closeDelaySeconds: Int,
) {

    private var sceneShowTime: Long? = null
    /**
     * Null until onSceneShow; after that it is the show time plus closeDelaySeconds converted with
     * SECOND_MILLIS.
     */
    private var closeButtonVisibleTime: Long? = null
    /**
     * Set only while no redirection is pending, so one absence is never counted twice.
     */
    private var lastBackgroundTime: Long? = null
    private var lastRedirectionStartTime: Long? = null
    private var sceneCloseTime: Long? = null
    /**
     * Stays USER until a close event picks the actual type.
     */
    private var closeType: SceneCloseType = SceneCloseType.USER
    private var isSkipped = false

    /**
     * Both accumulators hold milliseconds, while the duration lists hold seconds.
     */
    private var accumulatedBackgroundTime = 0L
    private var accumulatedRedirectionTime = 0L

    private val redirectionDurations = mutableListOf<Double>()
    private val backgroundDurations = mutableListOf<Double>()
    private var touchCount = 0
    private var swipeCount = 0
    private var ctaClickCount = 0
    private var totalSwipeDuration = 0.0

    fun onSceneShow() {
        val now = System.currentTimeMillis()
        sceneShowTime = now
        closeButtonVisibleTime = now + closeDelaySeconds * SECOND_MILLIS
    }

    fun onUserInteraction(type: UserInteractionType) {
        when (type) {
            is UserInteractionType.Touch -> touchCount++
            is UserInteractionType.Swipe -> onSwipe(type.durationSeconds)
        }
    }

    private fun onSwipe(duration: Double) {
        swipeCount++
        totalSwipeDuration += duration
    }

    fun onClickThrough(element: AdnClickElement) {
        if (element.isCtaAction()) {
            ctaClickCount++
        }
        // Every click-through starts redirection timing, whether or not it counts as a CTA click.
        onRedirectionStart()
    }

    private fun onRedirectionStart() {
        // Drops any background start that is still open, so the time from here on belongs to the
        // redirection.
        lastBackgroundTime = null
        lastRedirectionStartTime = System.currentTimeMillis()
    }

    private fun handleRedirectionEnd() {
        lastRedirectionStartTime?.let { startTime ->
            val duration = (System.currentTimeMillis() - startTime) / 1000.0
            redirectionDurations.add(duration)
            accumulatedRedirectionTime += (duration * SECOND_MILLIS).toLong()
            lastRedirectionStartTime = null
        }
    }

    fun onAppBackground() {
        // While a redirection is open, leaving the app is not timed as background.
        if (lastRedirectionStartTime == null) {
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    fun onAppForeground() {
        // The checks run in order: redirection plus background first, then background alone, then
        // redirection alone. A foreground with nothing open changes nothing.
        when {
            lastRedirectionStartTime != null && lastBackgroundTime != null -> {
                handleRedirectionWithBackground()
            }
            lastBackgroundTime != null -> {
                handleBackgroundOnly()
            }
            lastRedirectionStartTime != null -> {
                handleRedirectionEnd()
            }
        }
    }

    private fun handleRedirectionWithBackground() {
        val bgTime = lastBackgroundTime ?: return
        val redirTime = lastRedirectionStartTime ?: return
        // Starts from the earlier of the two times, so the whole absence becomes one redirection
        // entry and nothing is added to background.
        val effectiveStart = min(bgTime, redirTime)
        val redirectionDuration = (System.currentTimeMillis() - effectiveStart) / 1000.0
        redirectionDurations.add(redirectionDuration)
        accumulatedRedirectionTime += (redirectionDuration * SECOND_MILLIS).toLong()
        lastBackgroundTime = null
        lastRedirectionStartTime = null
    }

    private fun handleBackgroundOnly() {
        val bgTime = lastBackgroundTime ?: return
        val duration = (System.currentTimeMillis() - bgTime) / 1000.0
        backgroundDurations.add(duration)
        accumulatedBackgroundTime += (duration * SECOND_MILLIS).toLong()
        lastBackgroundTime = null
    }

    fun onSceneClose(autoClose: Boolean = false) {
        sceneCloseTime = System.currentTimeMillis()
        // Skip wins over autoClose. Each call overwrites both the close time and the type, so the
        // last close call decides.
        closeType = when {
            isSkipped -> SceneCloseType.SKIP
            autoClose -> SceneCloseType.AUTO
            else -> SceneCloseType.USER
        }
    }

    fun onSceneSkipped() {
        // The flag must be set before onSceneClose runs, or the type would come out USER or AUTO.
        isSkipped = true
        onSceneClose()
    }

    fun buildMetrics(): SceneCloseMetrics {
        return SceneCloseMetrics(
            assetId = assetId,
            assetType = assetType,
            showDuration = calculateShowDuration(),
            timeToClose = calculateTimeToClose(),
            closeType = closeType,
            redirectionDurations = redirectionDurations,
            backgroundDurations = backgroundDurations,
            touchCount = if (isSkipped) 0 else touchCount,
            swipeCount = if (isSkipped) 0 else swipeCount,
            ctaClickCount = if (isSkipped) 0 else ctaClickCount,
            swipeDuration = calculateSwipeDuration(),
            isSkipped = isSkipped,
        )
    }

    private fun calculateShowDuration(): Double? {
        if (isSkipped) return null
        val showTime = sceneShowTime ?: return null
        val closeTime = sceneCloseTime ?: return null
        val totalTime = closeTime - showTime
        // Example: show at 0 ms, close at 30000 ms, 4000 ms of background and 6000 ms of
        // redirection give 20.0 s. Negative results are clamped to 0.0.
        val effectiveDuration = totalTime - accumulatedBackgroundTime - accumulatedRedirectionTime
        return (effectiveDuration / 1000.0).coerceAtLeast(0.0)
    }

    private fun calculateTimeToClose(): Double? {
        if (isSkipped) return null
        val visibleTime = closeButtonVisibleTime ?: return null
        val closeTime = sceneCloseTime ?: return null
        // Closing before the button appeared gives null. With a 5 s delay, a close 3 s after show
        // reports no time-to-close.
        return if (closeTime >= visibleTime) {
            val totalTime = closeTime - visibleTime
            val effectiveDuration = totalTime - accumulatedRedirectionTime - accumulatedBackgroundTime
            (effectiveDuration / 1000.0).coerceAtLeast(0.0)
        } else {
            null
        }
    }

    private fun calculateSwipeDuration(): Double? {
        if (isSkipped) return null
        if (swipeCount == 0) return null
        // Rounds the summed seconds to three decimals, so 1.23456 becomes 1.235.
        return round(totalSwipeDuration * 1000) / 1000.0
    }

    /**
     * Only these four elements count as CTA clicks; any other element still starts redirection
     * timing.
     */
    private fun AdnClickElement.isCtaAction(): Boolean = when (this) {
        AdnClickElement.Cta -> true
        AdnClickElement.StoreOverlay -> true
        AdnClickElement.GoToStore -> true
        AdnClickElement.BubbleOverlay -> true
        else -> false
    }
}
