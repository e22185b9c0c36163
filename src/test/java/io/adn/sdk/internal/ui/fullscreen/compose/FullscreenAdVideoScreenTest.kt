/*
 * Drives FullscreenAdVideoScreen through a real FullscreenVideoSceneViewModel under Robolectric,
 * covering taps, the bubble overlay, store redirection, the mute and progress controls, and
 * closing the scene. Each test first calls show(), which builds the view model with that test's
 * switches and sets the content; vm is lateinit, so nothing else works before show(). Tests then
 * tap or click, and read the view model state or the next activity Robolectric recorded. Closing
 * through the UI yields the single SceneCloseMetrics gathered in closed.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdVideoConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.SceneCloseType
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate
import io.adn.sdk.internal.ui.common.design.view.ExoVideoPlayerFactory
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullscreenAdVideoScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Passed to the view model as the click URL. A redirect is detected when this string shows up
     * as the started activity's data.
     */
    private val url = "https://store.test/app"
    /**
     * Collects each SceneCloseMetrics the view model reports; the tests expect exactly one.
     */
    private val closed = mutableListOf<SceneCloseMetrics>()
    private lateinit var vm: FullscreenVideoSceneViewModel

    /**
     * controls turns on both the mute and the progress config, redirection sets the asset's
     * redirect flag, and bubble decides whether a bubble config or null is passed.
     */
    private fun show(bubble: Boolean = true, redirection: Boolean = true, controls: Boolean = true) {
        val config = AdVideoConfig(AdMuteConfig(controls), AdProgressConfig(controls))
        val asset = AdAssetUiState.Video(
            config, true, PlayerSource.Local("${app.cacheDir}/ad.mp4"), 0, false, redirection, PlaybackProgress(0, 0),
        )
        val bubbleConfig = AdBubbleConfig(
            BubbleTemplate.Card, "Play now", "#FFFFFF", "#000000", "#2E7D32", "#FFFFFF", BubbleAnimation.None,
        )
        vm = FullscreenVideoSceneViewModel(
            app, "u1", asset, "a1", 0, PromotedAppUiState("Game", null, "Fun"),
            AdCtaConfig("Install", "#2E7D32", "#FFFFFF"), bubbleConfig.takeIf { bubble }, url,
            ExoVideoPlayerFactory(app), closed::add,
        )
        rule.setContent { FullscreenAdVideoScreen(vm) }
        rule.mainClock.advanceTimeBy(2000) // the store overlay slides in after 1 s
    }

    /** Taps the screen at its centre line, at fraction fy of its height. */
    private fun tap(fy: Float = 0.5f): Offset {
        var at = Offset.Zero
        // at is captured inside the lambda so the caller can compare it with the ClickPosition
        // stored by the view model.
        rule.onRoot().performTouchInput { at = Offset(centerX, height * fy); click(at) }
        return at
    }

    /**
     * Reading takes the recorded intent out of Robolectric's queue, so each call sees only
     * activities started since the previous read.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.dataString
    private fun bubble() = vm.uiState.value.bubbleOverlayState
    private fun video() = vm.uiState.value.asset as AdAssetUiState.Video

    /**
     * Closes through the Close button. single() fails unless exactly one metrics record was
     * reported.
     */
    private fun close(): SceneCloseMetrics {
        rule.onNodeWithText("Close").performClick()
        return closed.single()
    }

    @Test
    fun tapShowsTheBubbleWhoseCtaOpensTheStoreAndDismissHidesIt() {
        show()
        val at = tap()
        // With a bubble configured, a tap is expected to show it at the tapped point without
        // opening the store.
        assertEquals(BubbleOverlayState.Shown(ClickPosition(at.x, at.y)), bubble())
        assertNull(opened())
        // the bubble's CTA is drawn over the store overlay's
        rule.onAllNodesWithText("Install").onLast().performClick()
        // The bubble's CTA opens the click URL.
        assertEquals(url, opened())
        tap(0.65f) // below the bubble: its scrim dismisses it
        assertEquals(BubbleOverlayState.Hidden, bubble())
        val metrics = close()
        // Expected counts are one touch, one CTA and no swipes, so the scrim tap that hid the
        // bubble is not counted as a second touch.
        assertEquals(listOf(1, 1, 0), listOf(metrics.touchCount, metrics.ctaClickCount, metrics.swipeCount))
        assertEquals(SceneCloseType.USER, metrics.closeType)
    }

    @Test
    fun tapWithoutBubbleOpensTheClickUrlAndStoreCtaCountsAsCta() {
        // Without a bubble, the tap goes straight to the click URL.
        show(bubble = false)
        tap()
        assertEquals(BubbleOverlayState.Hidden, bubble())
        assertEquals(url, opened())
        rule.onNodeWithText("Install").performClick()
        assertEquals(url, opened())
        val metrics = close()
        // Two redirects happened, but only the store Install is counted as a CTA; the direct tap
        // counts as a touch.
        assertEquals(listOf(1, 1), listOf(metrics.touchCount, metrics.ctaClickCount))
    }

    @Test
    fun tapWithRedirectionDisabledIsOnlyATouch() {
        // A bubble config is still passed, yet with redirection off the tap neither shows it nor
        // launches anything.
        show(redirection = false)
        tap()
        assertEquals(BubbleOverlayState.Hidden, bubble())
        assertNull(opened())
        assertEquals(listOf(1, 0), close().let { listOf(it.touchCount, it.ctaClickCount) })
    }

    @Test
    fun muteTogglesAndProgressBarShowsPlaybackProgress() {
        show()
        // The button's label switches between Mute and Unmute with the state.
        rule.onNodeWithText("Mute").performClick()
        assertEquals(true, video().isMuted)
        rule.onNodeWithText("Unmute").performClick()
        assertEquals(false, video().isMuted)
        // 250 of 1000 ms is expected to appear as progress 0.25 on a 0 to 1 range.
        vm.onPlayerProgress(PlaybackProgress(250, 1000))
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(0.25f, 0f..1f))).assertExists()
    }

    @Test
    fun disabledControlsAreHiddenAndCompletionClosesTheScene() {
        show(controls = false)
        rule.onNodeWithText("Mute").assertDoesNotExist()
        // With progress disabled, no node has progress semantics at all.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertCountEquals(0)
        // Completion closes the scene by itself, marked AUTO rather than USER.
        vm.onPlayerCompleted()
        assertEquals(SceneCloseType.AUTO, closed.single().closeType)
    }
}
