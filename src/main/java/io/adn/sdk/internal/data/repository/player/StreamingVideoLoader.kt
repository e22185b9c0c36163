/*
 * Caches a video into the player's disk cache in two phases and reports it as a streaming
 * resource. loadVideo runs on the IO dispatcher with a 30-second limit; preloadVideo makes
 * concurrent requests for one URL share a single lazy Deferred held in ongoingLoads. That Deferred
 * caches the first chunk, sized by the calculator, before returning. After a successful first
 * chunk, a job on the injected scope keeps caching in 500,000-byte ranges and waits 2 seconds
 * while any first-chunk load is registered.
 */
package io.adn.sdk.internal.data.repository.player

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private val PRELOAD_TIMEOUT = 30.seconds
private const val BACKGROUND_PRELOAD_CHUNK_SIZE = 500_000L
private const val BACKGROUND_PRELOAD_PAUSE_MS = 2_000L

internal class StreamingVideoLoader(
    private val cacheDataSourceFactory: PlayerCacheDataSourceFactory,
    private val firstChunkSizeCalculator: FirstChunkSizeCalculator,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO),
) {
    /**
     * Keyed by the raw URL string. Each entry removes itself when its load finishes, so the map is
     * non-empty only while a first chunk is being cached.
     */
    private val ongoingLoads = ConcurrentHashMap<String, Deferred<Result<FileResource.Streaming>>>()

    suspend fun loadVideo(videoUrl: String, videoMetadata: VideoMetadata?): Result<FileResource.Streaming> =
        withContext(Dispatchers.IO) {
            // A timeout yields null and maps to AssetPreloadError. The shared Deferred runs in
            // scope, so it keeps loading after this caller gives up.
            withTimeoutOrNull(PRELOAD_TIMEOUT) {
                preloadVideo(videoUrl, videoMetadata)
            } ?: Result.failure(AdException(AdError.AssetPreloadError))
        }

    private suspend fun preloadVideo(
        url: String,
        videoMetadata: VideoMetadata?,
    ): Result<FileResource.Streaming> {
        // This sits outside runCatching, so an invalid URL throws IllegalArgumentException to the
        // caller instead of returning a failed Result.
        val uri = validateAndCreateUri(url)
        val dataSourceFactory = cacheDataSourceFactory.create()

        ongoingLoads[url]?.let {
            // Callers that join an existing load return here and do not start background caching.
            return it.await()
        }

        val deferred =
            scope.async(start = CoroutineStart.LAZY) {
                val result = preloadInitial(uri, dataSourceFactory, videoMetadata)

                // Removing the entry before returning lets later calls start a fresh load and lets
                // paused background loops resume.
                ongoingLoads.remove(url)

                result
            }

        // If another caller registered first, this lazy Deferred is never started, and the
        // winner's Deferred is awaited instead.
        val result = (ongoingLoads.putIfAbsent(url, deferred) ?: deferred).await()

        if (result.isSuccess) {
            preloadRemainingInBackground(uri, dataSourceFactory)
        }

        return result
    }

    private suspend fun preloadInitial(
        uri: Uri,
        dataSourceFactory: CacheDataSource.Factory,
        videoMetadata: VideoMetadata?,
    ): Result<FileResource.Streaming> =
        runCatching {
            val initialChunkSize = firstChunkSizeCalculator.calculate(videoMetadata)
            val url = uri.toString()
            // This is checked before caching, so it reflects the cache state before this load.
            val isCacheHit = cacheDataSourceFactory.isFullyCached(url, videoMetadata?.fileSize)

            // Passing the chunk size as maxBytes makes exactly one pass. For example, with
            // 1,000,000, bytes 0 to 999,999 are cached and the loop returns.
            preloadInChunks(uri, true, dataSourceFactory, initialChunkSize, initialChunkSize)

            FileResource.Streaming(url, FileContentType.Video, isCacheHit)
        }

    private fun preloadRemainingInBackground(
        uri: Uri,
        dataSourceFactory: CacheDataSource.Factory,
    ) {
        scope.launch {
            runCatching {
                preloadInChunks(uri, false, dataSourceFactory)
            }
        }
    }

    private suspend fun preloadInChunks(
        uri: Uri,
        isCriticalPath: Boolean,
        dataSourceFactory: CacheDataSource.Factory,
        chunkSize: Long = BACKGROUND_PRELOAD_CHUNK_SIZE,
        maxBytes: Long? = null,
    ) {
        val dataSource = dataSourceFactory.createDataSource()
        var cachedBytes = 0L

        while (true) {
            // With no maxBytes this is always chunkSize, so the background loop ends only when a
            // step throws.
            val remainingBytes = maxBytes?.let { minOf(chunkSize, it - cachedBytes) } ?: chunkSize
            if (remainingBytes <= 0) {
                break
            }

            runCatching {
                // Background loading yields while other loads are in progress, then re-checks
                if (!isCriticalPath && ongoingLoads.isNotEmpty()) {
                    delay(BACKGROUND_PRELOAD_PAUSE_MS)
                    // Ends only this iteration; cachedBytes is unchanged, so the same range is
                    // retried after the pause.
                    return@runCatching
                }

                val spec = DataSpec(uri, cachedBytes, remainingBytes)
                CacheWriter(dataSource, spec, null, null).cache()
                cachedBytes += remainingBytes

                if (maxBytes != null && cachedBytes >= maxBytes) {
                    // A non-local return from the inline lambda leaves preloadInChunks entirely.
                    return // Exit when limit is reached
                }
            }.getOrElse { exception ->
                if (isCriticalPath) {
                    // preloadInitial's runCatching turns this into a failed Result.
                    throw AdException(AdError.HttpRequestError, exception.message)
                }
                return // Stop silently in background mode
            }
        }
    }

    private fun validateAndCreateUri(videoUrl: String): Uri {
        val uri = Uri.parse(videoUrl)
        require(uri != Uri.EMPTY && videoUrl.isNotBlank()) {
            "Invalid video URL: $videoUrl"
        }
        return uri
    }
}
