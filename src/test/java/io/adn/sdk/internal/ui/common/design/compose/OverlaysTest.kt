/*
 * Exercises the Compose overlays under Robolectric: the bubble overlay anchored at a click, the
 * bubble shape outline, the store overlay that slides in and can be dragged away, and the
 * visibility-tracking view. Tests change mutableStateOf variables partway through, so the same
 * content recomposes instead of being set again. The cta and dismissed counters count callbacks
 * and start at zero in each test, because JUnit builds a fresh instance for each test method.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlaysTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = PromotedAppUiState("Garden Quest", null, "Grow a garden")
    private var cta = 0
    private var dismissed = 0

    /**
     * Returns the bounds of the one node showing this text, in root coordinates and in Dp.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).getBoundsInRoot()

    @Test
    fun bubbleOverlayPlacesCardOrPillAtClickAndSeparatesTaps() {
        // Kept in Compose state so the later reassignment recomposes the same BubbleOverlay.
        var config by mutableStateOf(
            AdBubbleConfig(BubbleTemplate.Card, "Free to play", "#202020", "#FFFFFF", "#00AA00", "#FFFFFF", BubbleAnimation.Pop)
        )
        rule.setContent { BubbleOverlay(ClickPosition(160f, 400f), app, config, "Install", { cta++ }, { dismissed++ }) }
        rule.onNodeWithText("Free to play").assertIsDisplayed()
        // Tapping the app title is expected to fire neither callback, so only the Install tap
        // counts, giving 1 to 0.
        rule.onNodeWithText("Garden Quest").performClick()
        rule.onNodeWithText("Install").performClick()
        assertEquals(1 to 0, cta to dismissed)
        val button = bounds("Install")
        // The button's horizontal centre should lie within 1 dp of the click x of 160.
        assertEquals(160f, (button.left + button.right).value / 2, 1f)
        // The card sits above the click point: the button's bottom is at or above y 400, and the
        // button lies below the title.
        assertTrue(button.bottom.value <= 400f && button.top > bounds("Garden Quest").bottom)
        // A tap in the top-left corner, away from the card, is expected to reach the dismiss
        // callback.
        rule.onRoot().performTouchInput { click(Offset(5f, 5f)) }
        assertEquals(1, dismissed)

        // The Pill template with blank text is expected to drop the label, and its top now sits
        // above the title's bottom.
        config = config.copy(template = BubbleTemplate.Pill, text = " ", animation = BubbleAnimation.None)
        rule.onNodeWithText(" ").assertDoesNotExist()
        assertTrue(bounds("Install").top < bounds("Garden Quest").bottom)
        rule.onNodeWithText("Install").performClick()
        // The counts accumulate across both layouts: one more CTA and no new dismiss.
        assertEquals(2 to 1, cta to dismissed)
    }

    @Test
    fun bubbleShapeHasItsPointerBelowTheBody() {
        // At density 1, dp equal pixels. The outline is expected to span the 200 by 100 body plus
        // 12 px below it, which is the second argument.
        val outline = BubbleShape(20.dp, 12.dp).createOutline(Size(200f, 100f), LayoutDirection.Ltr, Density(1f))
        assertEquals(Rect(0f, 0f, 200f, 112f), outline.bounds)
    }

    @Test
    fun storeOverlaySlidesInAfterDelayAndDragsDismissOnlyPastHalf() {
        var dismissable by mutableStateOf(true)
        // The clock is stepped by hand so the moment the overlay appears can be pinned down.
        rule.mainClock.autoAdvance = false
        rule.setContent {
            Box(Modifier.fillMaxSize()) {
                StoreOverlay(1.5, dismissable, { cta++ }, { dismissed++ }, Alignment.TopCenter, promotedApp = app, ctaConfig = AdCtaConfig("Get", "#0066FF", "#FFFFFF"))
            }
        }
        // At 1400 ms, still short of the 1.5 s passed first, the overlay is absent. At 2400 ms it
        // is shown, which leaves time for the slide-in.
        rule.mainClock.advanceTimeBy(1400)
        rule.onNodeWithText("Garden Quest").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(1000)
        rule.onNodeWithText("Grow a garden").assertIsDisplayed()
        // Auto-advance is turned back on so clicks and swipes let their animations settle without
        // manual steps.
        rule.mainClock.autoAdvance = true
        rule.onNodeWithText("Get").performClick()
        assertEquals(1, cta)
        val top = bounds("Garden Quest").top
        val drag = { d: Float -> rule.onNodeWithText("Garden Quest").performTouchInput { swipeDown(centerY, centerY + d) } }
        // Checks that the overlay has returned to its first top position and that no dismiss
        // fired.
        val atRest = { assertEquals(top to 0, bounds("Garden Quest").top to dismissed) }
        // A 30 px drag is expected to fall short of the dismiss threshold and spring back.
        drag(30f)
        atRest()
        // While dismissable is false, even a 150 px drag must spring back.
        dismissable = false
        drag(150f)
        atRest()
        dismissable = true
        // Once dismissable is true again, the same 150 px drag removes the overlay and fires one
        // dismiss.
        drag(150f)
        rule.onNodeWithText("Garden Quest").assertDoesNotExist()
        assertEquals(1, dismissed)
    }

    @Test
    fun adTrackingViewReportsVisibleShareWhileResumedUntilDisposed() {
        val percents = mutableListOf<Float>()
        var attached: View? = null
        var detached = 0
        // Starting 50 dp off the left edge leaves half of the 100 dp square on screen.
        var x by mutableStateOf((-50).dp)
        var shown by mutableStateOf(true)
        var uuid by mutableStateOf("ad")
        val tracker = ViewVisibilityTracker()
        rule.setContent {
            if (shown) AdTrackingView(uuid, Modifier.offset(x = x).size(100.dp), tracker, { attached = it }, { percents += it }, { detached++ })
        }
        rule.waitForIdle()
        assertTrue(attached!!.isAttachedToWindow)
        assertEquals(0.5f, percents.last())
        // In STARTED, moving the view fully on screen is expected to report nothing new, so the
        // last value stays 0.5.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        x = 0.dp
        rule.waitForIdle()
        assertEquals(0.5f, percents.last())
        // Back in RESUMED, the fully visible view reports 1.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        assertEquals(1f, percents.last())
        val first = attached
        // A new uuid is expected to attach a fresh View instead of reusing the first one.
        uuid = "next"
        rule.waitForIdle()
        assertTrue(attached !== first && attached!!.isAttachedToWindow)
        assertEquals(1f, percents.last())
        // Removing the composable is expected to fire the detach callback once and report no
        // further percentage.
        shown = false
        rule.waitForIdle()
        assertEquals(1f to 1, percents.last() to detached)
    }
}
