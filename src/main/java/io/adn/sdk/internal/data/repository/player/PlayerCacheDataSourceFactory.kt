package io.adn.sdk.internal.data.repository.player

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.ContentMetadata
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

private const val CACHE_FOLDER = "adn_video_cache"
/**
 * That is 100 MB; past it the least recently used content is evicted.
 */
private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

/** Data sources that read videos over HTTP through one ExoPlayer disk cache, keyed by URL. */
internal class PlayerCacheDataSourceFactory(context: Context) {
    /**
     * Every factory for the same context's cache directory gets the same SimpleCache.
     */
    private val cache = cacheIn(File(context.cacheDir, CACHE_FOLDER), context)

    fun create(): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())

    /** Without a given size, the length the cache learned when a load reached the file's end is used. */
    fun isFullyCached(url: String, fileSize: Long?): Boolean {
        // getContentLength gives -1 while the length is unknown, which the > 0 check turns into
        // false.
        val length = fileSize ?: ContentMetadata.getContentLength(cache.getContentMetadata(url))
        return length > 0 && cache.isCached(url, 0, length)
    }

    private companion object {
        // SimpleCache allows one instance per folder, so every factory shares it.
        private val caches = HashMap<File, SimpleCache>()

        /**
         * This is synchronized so two factories made at once can't both create a SimpleCache for
         * the same folder.
         */
        @Synchronized
        fun cacheIn(folder: File, context: Context): SimpleCache =
            caches.getOrPut(folder) {
                SimpleCache(folder, LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES), StandaloneDatabaseProvider(context))
            }
    }
}
