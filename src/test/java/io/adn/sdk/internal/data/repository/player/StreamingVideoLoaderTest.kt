/*
 * Tests a video loader that streams from a URL through a shared player cache. The first load
 * fetches only an opening chunk sized from the video's length and duration, and the rest is cached
 * in the background. Concurrent loads of one URL share a single request, a blank URL throws, and
 * an HTTP error becomes a failed result. A local stub server serves files from a temporary folder
 * and records each request with its headers.
 */
package io.adn.sdk.internal.data.repository.player

import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.StubHost

@RunWith(RobolectricTestRunner::class)
class StreamingVideoLoaderTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var host: StubHost
    private lateinit var factory: PlayerCacheDataSourceFactory
    private lateinit var loader: StreamingVideoLoader

    @Before
    fun setUp() {
        // A 1,200,000-byte file with a repeating byte pattern gives the server real content to
        // serve.
        File(folder.root, "v.mp4").writeBytes(ByteArray(1_200_000) { it.toByte() })
        host = StubHost.start(folder.root)
        factory = PlayerCacheDataSourceFactory(RuntimeEnvironment.getApplication())
        loader = StreamingVideoLoader(factory, FirstChunkSizeCalculatorImpl())
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun firstLoadCachesFirstChunkThenRestInBackgroundAndSecondIsCacheHit() = runBlocking {
        val url = host.url("/files/v.mp4")
        // 5 s of a 30 s video of 1200000 bytes
        val first = loader.loadVideo(url, VideoMetadata(1_200_000, 30_000)).getOrThrow()
        assertEquals(FileResource.Streaming(url, FileContentType.Video, false), first)
        // One sixth of the file is 200,000 bytes, so the inclusive range ends at 199999.
        assertEquals("bytes=0-199999", host.requests()[0].header("Range"))
        // Polls up to 100 times at 100 ms, about 10 s, for the background download to finish.
        repeat(100) { if (!factory.isFullyCached(url, 1_200_000)) Thread.sleep(100) }
        // without a size, the length the cache learned at the file's end is used
        assertTrue(loader.loadVideo(url, null).getOrThrow().isCacheHit)
    }

    @Test
    fun concurrentLoadsOfOneUrlShareOneRequest() = runBlocking {
        // The 500 ms delay keeps the first request open while the second load starts.
        host.handle("/slow.mp4") {
            Thread.sleep(500)
            StubHost.Response(200, emptyMap(), "x".repeat(1000))
        }
        val url = host.url("/slow.mp4")
        val a = async(Dispatchers.IO) { loader.loadVideo(url, null) }
        val b = async(Dispatchers.IO) { loader.loadVideo(url, null) }
        assertEquals(a.await().getOrThrow(), b.await().getOrThrow())
        // Only one request starts at byte 0, so the second load joined the first.
        assertEquals(1, host.requests().count { it.header("Range")?.startsWith("bytes=0-") == true })
    }

    @Test
    fun blankUrlThrowsAndHttpErrorFails() = runBlocking {
        // A blank URL throws instead of returning a failed Result.
        assertTrue(runCatching { loader.loadVideo(" ", null) }.exceptionOrNull() is IllegalArgumentException)
        val error = loader.loadVideo(host.url("/files/none.mp4"), null).exceptionOrNull() as AdException
        // A missing file fails with an AdException that carries HttpRequestError.
        assertEquals(AdError.HttpRequestError, error.error)
    }
}
