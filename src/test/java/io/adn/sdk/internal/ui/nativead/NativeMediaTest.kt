/*
 * Tests the native image and video media view models against a StubHost that serves files from a
 * temp directory and records requests. Omid is reset in init, before this test's view model opens
 * its session. Logger lines tagged native_ad_show are captured into logs, and listener callbacks
 * increment displayed. Tests can then compare impressions, OM events, tracking paths requested and
 * logged statuses. Loading and playback involve the main looper and other threads, so until()
 * polls while idling the looper instead of waiting on one event.
 */
package io.adn.sdk.internal.ui.nativead

import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import com.iab.omid.library.audiomob.Omid
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.tracking.AdVideoTrackerImpl
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset.Media
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.VideoTrackingEvent
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.thirdparty.omsdk.OmAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.ui.common.design.view.ExoVideoPlayerFactory
import io.adn.sdk.internal.ui.common.design.view.ExoVideoPlayerView
import io.adn.sdk.internal.ui.common.design.view.SimplifiedVideoView
import io.adn.sdk.publisher.*
import io.adn.sdk.publisher.AdnMediaScaleMode.Fit
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import org.junit.After
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.StubHost

@RunWith(RobolectricTestRunner::class)
class NativeMediaTest {
    @get:Rule val compose = createComposeRule()
    private val context = getApplicationContext<android.content.Context>()
    private val dir = Files.createTempDirectory("media").toFile()
    private val host = StubHost.start(dir)
    private val logs = mutableListOf<String>()
    private var displayed = 0

    init {
        Omid.reset()
        // Keeps only the text after "native_ad_show "; its first word is the status that
        // statuses() reads.
        Logger.setCustomAdLogger { logs += it.toString().substringAfter("native_ad_show ") }
    }

    @After fun close() = host.close()

    private fun statuses() = logs.map { it.substringBefore(" ") }

    /**
     * single() requires exactly one OM session per test.
     */
    private fun events() = Omid.sessions.single().events

    private fun paths() = host.requests().map { it.path }

    /**
     * Polls up to 300 times. Each round advances the main looper by 100 ms and sleeps 20 ms of
     * real time, so at most 30 s of looper time pass. It returns quietly on timeout and leaves the
     * following assertions to fail.
     */
    private fun until(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The listener increments displayed, which counts impressions.
     */
    private fun image(url: String) =
        NativeImageMediaViewModel(Media.Image(url), OmAdMeasurementController(context), DiagnosticReporter())
            .apply { setListener { displayed++ } }

    /**
     * Each VideoTrackingEvent gets one host URL named after it. The media and the tracker share
     * these URLs, so the requested paths show which events fired.
     */
    private fun video(source: PlayerSource) =
        VideoTrackingEvent.entries.associateWith { listOf(host.url("/track/$it")) }.let { urls ->
            NativeVideoMediaViewModel(
                Media.Video(source, isMuted = true, trackingUrls = urls),
                ExoVideoPlayerFactory(context),
                AdVideoTrackerImpl(urls),
                VideoAdMeasurementController(context),
                DiagnosticReporter(),
            ).apply { setListener { displayed++ } }
        }

    @Test
    fun imageShowsAndCountsItsImpressionOnce() {
        // Writes the embedded image into the served directory.
        File(dir, "a.png").writeBytes(Base64.getDecoder().decode(PNG))
        val vm = image(host.url("/files/a.png"))
        compose.setContent { NativeImageMedia(vm, Modifier.size(50.dp)) }
        until { displayed > 0 }
        // destroy is expected to end the OM session, producing the final sessionFinish event.
        vm.destroy()
        assertEquals(listOf("sessionStart", "loaded", "registerAdView", "impression", "sessionFinish"), events())
        assertEquals(listOf("start"), statuses())
        assertEquals(1, displayed)
    }

    @Test
    fun imageRules() {
        // The callbacks below are called directly, with no composition.
        val vm = image("http://127.0.0.1:1/none.png")
        vm.onViewAttached(View(context))
        // Attaching twice registers the view twice with OM, as the two registerAdView events show.
        vm.onViewAttached(View(context))
        vm.onImageRendered()
        // Once rendered, 1% visibility is too little for an impression, while 50% is enough.
        vm.onViewVisiblePercentChanged(0.01f)
        assertEquals(0, displayed)
        vm.onViewVisiblePercentChanged(0.5f)
        vm.onViewVisiblePercentChanged(0.6f)
        // Later visibility changes, even after an error, are expected to add no second impression,
        // so displayed stays 1.
        vm.onViewVisiblePercentChanged(0f)
        vm.onError("broken")
        vm.onViewVisiblePercentChanged(1f)
        vm.onViewVisiblePercentChanged(0f)
        assertEquals(1, displayed)
        assertEquals(listOf("sessionStart", "loaded", "registerAdView", "registerAdView", "impression"), events())
        assertEquals(listOf("start", "success", "start", "failure"), statuses())
        // The failed URL stays in the UI state after the error.
        assertEquals("http://127.0.0.1:1/none.png", vm.uiState.value.imageUrl)
    }

    @Test
    fun videoPlaysWhenVisibleAndTracksItsProgress() {
        // wav() yields one second of 8 kHz 16-bit mono audio, short enough to reach Complete
        // quickly.
        File(dir, "v.wav").writeBytes(wav())
        val vm = video(PlayerSource.Remote(host.url("/files/v.wav")))
        vm.applyMediaOptions(AdnNativeMediaOptions(playerEngine = AdnNativePlayerEngine.Exo()))
        compose.setContent { NativeVideoMedia(vm, Modifier.size(50.dp)) }
        // Waits until Complete is requested, that is, until playback has passed every quartile.
        until { "/track/Complete" in paths() }
        // Unmuting is expected to hit Unmute and report volumeChange(1.0). The click is expected
        // to become adUserInteraction(CLICK).
        vm.onMuteToggle(false)
        vm.onClicked()
        until { "/track/Unmute" in paths() }
        val marks = listOf("Start", "FirstQuartile", "Midpoint", "ThirdQuartile", "Complete")
        // Compared as sets, which ignore order and repeats in the recorded requests.
        assertEquals((marks + "Unmute").map { "/track/$it" }.toSet(), paths().filter { it.startsWith("/track") }.toSet())
        // drop(3) skips the first three events, which come before the impression.
        assertEquals(
            listOf("impression", "start(1.0, 1.0)", "firstQuartile", "midpoint", "thirdQuartile", "complete", "volumeChange(1.0)", "adUserInteraction(CLICK)"),
            events().drop(3),
        )
        assertEquals(1, displayed)
    }

    @Test
    fun videoOptionsPositionAndPlayers() {
        val vm = video(PlayerSource.Local("/none.mp4"))
        // Applies a threshold, reports 30% visibility, and returns whether the model wants to
        // play.
        fun playsAt(threshold: Float?): Boolean {
            vm.applyMediaOptions(AdnNativeMediaOptions(playbackVisibilityThreshold = threshold))
            vm.onViewVisiblePercentChanged(0.3f)
            return vm.uiState.value.shouldPlay
        }
        // 30% visibility clears 0.2 and the null default but not 0.4 or 1.
        assertEquals(listOf(false, false, true, true, false), listOf(0f, 1f, 0.2f, null, 0.4f).map(::playsAt))
        // Media was built muted and the default mute state is in use. Custom(false) is expected to
        // clear both.
        assertTrue(vm.uiState.value.isMuted && vm.uiState.value.useDefaultMuteState)
        vm.applyMediaOptions(AdnNativeMediaOptions(muteState = AdnMediaMute.Custom(false)))
        assertEquals(listOf(false, false), vm.uiState.value.run { listOf(isMuted, useDefaultMuteState) })

        // The first paused position, 1200, is kept; a later Paused(0) and progress at 0 are
        // expected not to overwrite it. Without visibility there is no impression.
        vm.onPlaybackStateChange(VideoState.Paused(1200))
        vm.onPlaybackStateChange(VideoState.Paused(0))
        vm.onPlayerProgress(PlaybackProgress(0, 4000))
        assertEquals(1200L to 0, vm.uiState.value.initialPlaybackPosition to displayed)

        vm.onViewVisiblePercentChanged(1f)
        // Buffering at 1.5 s while visible, then hiding, is expected to log a success entry
        // carrying that buffering position.
        vm.onPlayerBufferingUpdate(1.5)
        vm.onViewVisiblePercentChanged(0f)
        assertTrue(logs.last().startsWith("success {media_type=video, buffering_position_sec=1.5"))

        // Every argument except the engine is fixed, with no-op callbacks, so only the engine
        // varies.
        fun create(engine: AdnNativePlayerEngine) = vm.createVideoPlayer(
            context, PlayerSource.Local("/none.mp4"), engine, Fit, 0, true, false, {}, {}, {}, {}, {},
        )
        // Default yields SimplifiedVideoView. Exo with a shared player yields ExoVideoPlayerView,
        // and the same instance is returned until releasePlayer.
        assertTrue(create(AdnNativePlayerEngine.Default) is SimplifiedVideoView)
        val shared = create(AdnNativePlayerEngine.Exo(useSharedPlayer = true))
        assertTrue(shared is ExoVideoPlayerView)
        assertSame(shared, create(AdnNativePlayerEngine.Exo(useSharedPlayer = true)))
        vm.releasePlayer()
        // A second release is expected to be harmless; the shared view ends up destroyed and the
        // next create builds a new one.
        vm.releasePlayer()
        assertTrue(shared.isDestroyed)
        assertNotSame(shared, create(AdnNativePlayerEngine.Exo(useSharedPlayer = true)))
    }

    /**
     * Writes a 44-byte RIFF WAVE header for 16-bit mono PCM, followed by the data chunk. The byte
     * rate is rate*2 and block align is 2, so the defaults give 16000 / 16000 = 1 second.
     */
    private fun wav(rate: Int = 8000, bytes: Int = 16000) =
        ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + bytes).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            putInt(rate).putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(bytes)
        }.array()

    private companion object {
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
