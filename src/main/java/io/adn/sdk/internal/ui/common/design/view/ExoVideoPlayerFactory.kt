/*
 * Decides where an ad video is read from and passes everything else to ExoVideoPlayerView. The
 * source picks both the data source factory and the URI, and a media source factory is built over
 * that data source. The position, play and mute flags, scale mode, surface choice and callbacks go
 * to the view unchanged.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.publisher.AdnMediaScaleMode
import java.io.File

/**
 * Creates ExoPlayer players. A remote source is read through remoteDataSourceFactory (such as the player
 * cache that preloading fills), a local file straight from disk.
 */
internal class ExoVideoPlayerFactory(
    private val context: Context,
    private val remoteDataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context),
) : AdVideoPlayerFactory {
    /**
     * Each call builds a new view, which wires up its player in its own constructor. When
     * shouldStartPlaying is set, the returned player is already preparing.
     */
    override fun createVideoPlayer(
        source: PlayerSource,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        shouldStartPlaying: Boolean,
        scaleMode: AdnMediaScaleMode,
        shouldShowTextureSurface: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer {
        // A local path becomes a file URI read through a fresh default data source factory, so
        // local files never pass through remoteDataSourceFactory. A remote URL is parsed as given.
        val (dataSourceFactory, uri) = when (source) {
            is PlayerSource.Local -> DefaultDataSource.Factory(context) to Uri.fromFile(File(source.filePath))
            is PlayerSource.Remote -> remoteDataSourceFactory to Uri.parse(source.url)
        }
        // The media item carries only the URI. The start position goes to the view, which applies
        // it together with the item.
        return ExoVideoPlayerView(
            context,
            DefaultMediaSourceFactory(dataSourceFactory),
            MediaItem.fromUri(uri),
            initialPlaybackPosition,
            initialMuteState,
            initialPlaybackState,
            shouldStartPlaying,
            scaleMode,
            shouldShowTextureSurface,
            onFirstFrameRendered,
            onPlayerStateChanged,
            onBufferingUpdate,
            onProgressChanged,
            onError,
        )
    }
}
