/*
 * Builds a FullscreenVideoSceneViewModel for a remote video that StubHost serves and shows it with
 * FullscreenAdVideoScreen in a Robolectric ComponentActivity. It then acts as a user would: it
 * runs two seconds of main-looper time, taps the middle of the decor view, calls the bubble's
 * click handler, dismisses the bubble and closes the scene. The uiState is printed after the key
 * steps, the next started Activity shows the opened click URL, and the close callback prints the
 * metrics. Main-looper time advances only through idle, so each printed state reflects the
 * simulated time run so far.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdVideoConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate
import io.adn.sdk.internal.ui.common.design.view.ExoVideoPlayerFactory
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdVideoScreen
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.publisher.AdnClickElement
import java.nio.file.Files
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.StubHost

/**
 * Example (not a test): an Activity shows a video scene streamed from the stand-in video host, with a
 * bubble config and a promoted app; a tap on the video shows the bubble, its CTA opens the store, and the
 * scene closes with its metrics.
 */
@RunWith(RobolectricTestRunner::class)
class FullscreenAdVideoScreenExample {
    @Test
    fun run() {
        val folder = Files.createTempDirectory("videos").toFile()
        // 300,000 bytes whose value cycles every 256 bytes.
        folder.resolve("ad.mp4").writeBytes(ByteArray(300_000) { it.toByte() })
        StubHost.start(folder).use { host ->
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            // The asset starts muted at position 0 with autoplay on and zero playback progress.
            val asset = AdAssetUiState.Video(
                AdVideoConfig(AdMuteConfig(true), AdProgressConfig(true)), autoPlay = true,
                playerSource = PlayerSource.Remote(host.url("/files/ad.mp4")), playbackPosition = 0, isMuted = true,
                isRedirectionEnabled = true, playbackProgress = PlaybackProgress(0, 0),
            )
            // With closeDelaySeconds = 0 there is no close delay; the trailing lambda is the close
            // callback that receives the metrics.
            val viewModel = FullscreenVideoSceneViewModel(
                activity, "ad-1", asset, "asset-1", closeDelaySeconds = 0,
                PromotedAppUiState("Puzzle Quest", null, "Match three"), AdCtaConfig("Install", "#2E7D32", "#FFFFFF"),
                AdBubbleConfig(BubbleTemplate.Pill, "Free to play", "#FFFFFF", "#212121", "#2E7D32", "#FFFFFF", BubbleAnimation.Pop),
                "https://play.google.com/store/apps/details?id=com.example.puzzle",
                ExoVideoPlayerFactory(activity),
            ) { metrics -> println("scene closed, metrics: $metrics") }
            activity.setContent { FullscreenAdVideoScreen(viewModel) }
            // Runs two seconds of main-looper tasks so that composition and playback start.
            idle(2000)
            println("shown: ${viewModel.uiState.value}")

            val root = activity.window.decorView
            // Taps the center of the window's root view; for a 1080 × 1920 view that is (540,
            // 960).
            tap(root, root.width / 2f, root.height / 2f)
            println("after a tap on the video: ${viewModel.uiState.value.bubbleOverlayState}")
            // what the bubble's CTA calls
            viewModel.openClickUrl(AdnClickElement.BubbleOverlay)
            // nextStartedActivity takes the latest intent passed to startActivity; when none was
            // started it is null and the safe call prints null.
            println("opened: ${shadowOf(activity).nextStartedActivity?.dataString}")
            viewModel.onBubbleDismiss()
            viewModel.onClose()
            // The Range header is null for any request sent without one.
            println("host requests: " + host.requests().map { "${it.method} ${it.path} ${it.header("Range")}" })
        }
        folder.deleteRecursively()
    }

    /**
     * Runs every main-looper task that falls due within ms of simulated time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sends a down and an up at the same point 50 ms apart, then runs 500 ms of main-looper time
     * so the click is handled and the UI recomposes.
     */
    private fun tap(view: android.view.View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Both events carry downTime t, which marks them as one gesture; only the event time moves
        // on by 50 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(500)
    }
}
