/*
 * Tests a collector that records an ad scene from show to close: touches, swipes, CTA clicks, time
 * in background or after a click-through, and how the scene ended. Durations are checked against
 * the wall clock with real sleeps, so the asserts allow small tolerances. The helper shows the
 * scene as soon as it builds the collector and notes the start time for comparison.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.SceneCloseType
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType.Swipe
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType.Touch
import io.adn.sdk.publisher.AdnClickElement.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SceneCloseMetricsCollectorTest {
    /**
     * This is the wall-clock time of onSceneShow, set by shown.
     */
    private var start = 0L

    private fun shown(closeDelaySeconds: Int = 0): SceneCloseMetricsCollector {
        start = System.currentTimeMillis()
        return SceneCloseMetricsCollector("a1", "video", closeDelaySeconds).apply { onSceneShow() }
    }

    /**
     * Gives the elapsed seconds since show as a Double.
     */
    private fun wall() = (System.currentTimeMillis() - start) / 1000.0

    @Test
    fun collectsFromShowToClose() {
        val c = shown(closeDelaySeconds = 1)
        c.onUserInteraction(Touch)
        // Swipe durations add up: 0.25 + 0.5004 is reported as exactly 0.75.
        c.onUserInteraction(Swipe(0.25))
        c.onUserInteraction(Swipe(0.5004))
        c.onClickThrough(Cta)
        Thread.sleep(100)
        // Returning after a click-through ends a redirection, which is kept apart from background
        // time and taken out of showDuration.
        c.onAppForeground()
        Thread.sleep(1000)
        c.onSceneClose()
        val wall = wall()
        val m = c.buildMetrics()
        assertEquals(listOf(1, 2, 1), listOf(m.touchCount, m.swipeCount, m.ctaClickCount))
        assertEquals(0.75, m.swipeDuration!!, 0.0)
        assertEquals(SceneCloseType.USER, m.closeType)
        assertTrue(m.redirectionDurations.single() >= 0.1 && m.backgroundDurations.isEmpty())
        assertEquals(wall - m.redirectionDurations.single(), m.showDuration!!, 0.02)
        // timeToClose is showDuration less the 1 s close delay.
        assertEquals(m.showDuration!! - 1.0, m.timeToClose!!, 0.002)
    }

    @Test
    fun tellsBackgroundFromRedirection() {
        val c = shown()
        c.onAppBackground()
        Thread.sleep(100)
        c.onAppForeground()
        c.onClickThrough(MainMedia)
        c.onAppBackground()
        Thread.sleep(100)
        c.onAppForeground()
        c.onAppForeground() // the redirection ended on the first return
        c.onAppBackground()
        Thread.sleep(100)
        c.onAppForeground()
        c.onSceneClose(autoClose = true)
        val wall = wall()
        val m = c.buildMetrics()
        assertEquals(2, m.backgroundDurations.size)
        // Every stretch away, background or redirection, lasts at least the 100 ms slept.
        assertTrue((m.backgroundDurations + m.redirectionDurations.single()).all { it >= 0.1 })
        val away = m.backgroundDurations.sum() + m.redirectionDurations.sum()
        // Both kinds of time away are taken out of showDuration.
        assertEquals(wall - away, m.showDuration!!, 0.02)
        assertEquals(SceneCloseType.AUTO, m.closeType)
        assertEquals(0, m.ctaClickCount)
    }

    @Test
    fun closeBeforeCloseControlAndNoSwipes() {
        val c = shown(closeDelaySeconds = 5)
        c.onUserInteraction(Touch)
        c.onSceneClose()
        val m = c.buildMetrics()
        // Closing before the 5 s delay leaves timeToClose null, and with no swipes swipeDuration
        // is null rather than 0.
        assertNull(m.timeToClose)
        assertNull(m.swipeDuration)
        assertTrue(m.showDuration!! < 1.0)
    }

    @Test
    fun skipZeroesCountsAndDurations() {
        val c = shown()
        c.onUserInteraction(Touch)
        c.onUserInteraction(Swipe(0.3))
        c.onClickThrough(Cta)
        // A skip zeroes the counts and nulls every duration collected so far.
        c.onSceneSkipped()
        val m = c.buildMetrics()
        assertEquals(SceneCloseType.SKIP, m.closeType)
        assertTrue(m.isSkipped)
        assertEquals(listOf(0, 0, 0), listOf(m.touchCount, m.swipeCount, m.ctaClickCount))
        assertEquals(listOf(null, null, null), listOf(m.showDuration, m.timeToClose, m.swipeDuration))
    }

    @Test
    fun countsOnlyCtaTypeClicks() {
        val c = shown()
        listOf(Cta, StoreOverlay, GoToStore, BubbleOverlay, MainMedia).forEach { c.onClickThrough(it) }
        // MainMedia is the one listed element not counted, so five clicks give 4.
        assertEquals(4, c.buildMetrics().ctaClickCount)
    }
}
