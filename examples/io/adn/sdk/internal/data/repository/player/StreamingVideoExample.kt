/*
 * Serves a 1,200,000-byte file from a temporary folder through StubHost and loads it twice through
 * StreamingVideoLoader. The loader is backed by a PlayerCacheDataSourceFactory cache and
 * FirstChunkSizeCalculatorImpl. After the first load it polls isFullyCached until the background
 * preload has filled the cache, so the second load runs against a complete file. The host's
 * request log, with each Range header, shows which byte ranges crossed the network across both
 * loads.
 */
package io.adn.sdk.internal.data.repository.player

import com.google.android.exoplayer2.C
import io.adn.sdk.internal.domain.model.VideoMetadata
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.StubHost

/** Example (not a test): preloads a 1.2 MB video from the stand-in video host twice. */
@RunWith(RobolectricTestRunner::class)
class StreamingVideoExample {
    @Test
    fun run(): Unit = runBlocking {
        val folder = Files.createTempDirectory("videos").toFile()
        // Byte i holds i.toByte(), so the values cycle 0..127, -128..-1 every 256 bytes; the
        // length equals metadata.fileSize.
        File(folder, "ad.mp4").writeBytes(ByteArray(1_200_000) { it.toByte() })
        StubHost.start(folder).use { host ->
            val factory = PlayerCacheDataSourceFactory(RuntimeEnvironment.getApplication())
            val loader = StreamingVideoLoader(factory, FirstChunkSizeCalculatorImpl())
            val url = host.url("/files/ad.mp4")
            val metadata = VideoMetadata(fileSize = 1_200_000, durationMs = 30_000)
            val cache = factory.create().cache!!
            // Asks the player cache, keyed by the url, how many bytes it holds from position 0
            // onward; C.LENGTH_UNSET leaves the length open.
            fun cached() = cache.getCachedBytes(url, 0, C.LENGTH_UNSET.toLong())
            println("load 1 -> ${loader.loadVideo(url, metadata)}; cached ${cached()} bytes")
            // The poll has no timeout, so it blocks until the whole fileSize is cached.
            while (!factory.isFullyCached(url, metadata.fileSize)) Thread.sleep(100)
            println("background preload done; cached ${cached()} bytes")
            println("load 2 -> ${loader.loadVideo(url, metadata)}; cached ${cached()} bytes")
            println("host requests: " + host.requests().map { "${it.method} ${it.path} ${it.header("Range")}" })
        }
        // The temporary folder is removed only after use has closed the host.
        folder.deleteRecursively()
    }
}
