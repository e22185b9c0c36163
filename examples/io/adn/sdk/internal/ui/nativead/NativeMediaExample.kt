/*
 * Serves an image and a generated WAV file from a temporary folder through StubHost and builds two
 * media view models. The NativeImageMediaViewModel uses OM measurement; the
 * NativeVideoMediaViewModel uses an ExoPlayer factory on the player cache, a tracker whose every
 * VideoTrackingEvent URL points to /track/<name> on the host, and a measurement controller. Both
 * render in one Compose column. Main-looper idling alternates with real sleeps so player and
 * network threads can progress. It then unmutes, clicks, destroys both view models and prints the
 * OM sessions and the host's request log, where tracking hits appear as /track/ paths.
 */
package io.adn.sdk.internal.ui.nativead

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.iab.omid.library.audiomob.Omid
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.repository.player.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.data.tracking.AdVideoTrackerImpl
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ad.VideoTrackingEvent
import io.adn.sdk.internal.thirdparty.omsdk.OmAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.ui.common.design.view.ExoVideoPlayerFactory
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnNativePlayerEngine
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.StubHost

/**
 * Example (not a test): an Activity shows a native image and a native video (a 2 s sound-only WAV, played by
 * ExoPlayer through the player cache) that the stand-in host serves; the host also receives the video's
 * tracking URLs. Prints the listener calls, the diagnostics, the OM stand-in's sessions and the host's record.
 */
@RunWith(RobolectricTestRunner::class)
class NativeMediaExample {
    @Test
    fun run() {
        val folder = Files.createTempDirectory("native").toFile()
        // The image file holds the bytes decoded from the PNG constant.
        File(folder, "image.png").writeBytes(Base64.getDecoder().decode(PNG))
        // 16,000 data bytes at the header's 16,000 bytes per second give one second of silence,
        // since the buffer starts zeroed.
        File(folder, "video.wav").writeBytes(wav(16_000))
        Omid.reset()
        Logger.setCustomAdLogger { println("logger: $it") }
        StubHost.start(folder).use { host ->
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            val image = NativeImageMediaViewModel(
                NativeAdAsset.Media.Image(host.url("/files/image.png")),
                OmAdMeasurementController(activity),
                DiagnosticReporter(),
            )
            // Each tracking event maps to a one-element list, so an event named X gets
            // host.url("/track/X").
            val urls = VideoTrackingEvent.entries.associateWith { listOf(host.url("/track/${it.name}")) }
            val video = NativeVideoMediaViewModel(
                NativeAdAsset.Media.Video(PlayerSource.Remote(host.url("/files/video.wav")), isMuted = true, urls),
                ExoVideoPlayerFactory(activity, PlayerCacheDataSourceFactory(activity).create()),
                AdVideoTrackerImpl(urls),
                VideoAdMeasurementController(activity),
                DiagnosticReporter(),
            )
            image.setListener { println("listener: image displayed") }
            video.setListener { println("listener: video displayed") }
            // The media options are applied before the content is set, so they are in place when
            // the video first composes.
            video.applyMediaOptions(AdnNativeMediaOptions(playbackVisibilityThreshold = 0.6f, playerEngine = AdnNativePlayerEngine.Exo()))
            activity.setContentView(
                ComposeView(activity).apply {
                    setContent {
                        Column {
                            NativeImageMedia(image, Modifier.size(120.dp))
                            NativeVideoMedia(video, Modifier.size(160.dp, 90.dp))
                        }
                    }
                },
            )
            // Forty rounds of 100 ms of looper time and 20 ms of real sleep: 4 s of simulated
            // main-thread time and at least 0.8 s of wall time, the sleep letting ExoPlayer and
            // the host's threads run.
            repeat(40) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
            }
            println("video state: ${video.uiState.value}")
            video.onMuteToggle(false)
            video.onClicked()
            // Runs the main-looper work queued by the unmute and the click; the sleep gives
            // background requests time to reach the host before its log is read.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(500)
            image.destroy()
            // Both view models are destroyed before the OM sessions and host log are printed, so
            // whatever destroy triggers is included.
            video.destroy()
            Omid.sessions.forEach { println("OM stand-in: $it") }
            println("host requests: " + host.requests().map { "${it.method} ${it.path}" })
        }
        folder.deleteRecursively()
    }

    /**
     * Builds a 44-byte RIFF/WAVE header followed by bytes zero bytes. The RIFF size is 36 + bytes,
     * the fmt chunk is 16 bytes of PCM (format 1), mono, 8000 Hz, with a byte rate of 16,000 (8000
     * × 2 bytes), block align 2 and 16 bits per sample. The data size is bytes, so wav(16_000) is
     * 16,044 bytes long. Little-endian order is what RIFF needs for the numbers; the ASCII tags
     * are put as raw bytes.
     */
    private fun wav(bytes: Int) =
        ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + bytes).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(bytes)
        }.array()

    private companion object {
        // Base64 text of the image file's bytes, decoded when the file is written.
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
