/*
 * Drives an ExoPlayer as an AdVideoPlayer. The constructor attaches the surface and then sets the
 * listener, item, volume and play intent. After that, the class acts as the player's own listener
 * and turns its events into the ad callbacks. Progress polling from VideoPlayerLayout is switched
 * on and off by onIsPlayingChanged, so reports run only while playback actually advances.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.view.SurfaceView
import android.view.TextureView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoSize
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.publisher.AdnMediaScaleMode

/**
 * A video player over ExoPlayer, drawing on a SurfaceView, or on a TextureView when
 * shouldShowTextureSurface is set. A pause reports Paused only when playback was asked to stop, not
 * while it waits for data; waiting reports the position, in seconds, to onBufferingUpdate.
 */
internal class ExoVideoPlayerView(
    context: Context,
    mediaSourceFactory: MediaSource.Factory,
    mediaItem: MediaItem,
    initialPlaybackPosition: Long,
    initialMuteState: Boolean,
    initialPlaybackState: Boolean,
    shouldStartPlaying: Boolean,
    scaleMode: AdnMediaScaleMode,
    shouldShowTextureSurface: Boolean,
    private val onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (VideoState) -> Unit,
    private val onBufferingUpdate: (Double) -> Unit,
    onProgressChanged: (PlaybackProgress) -> Unit,
    private val onError: (String) -> Unit,
) : VideoPlayerLayout(context, scaleMode, onProgressChanged), Player.Listener {
    /**
     * Built with the caller's media source factory, so the media item is read through the data
     * source the factory chose.
     */
    private val player = ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build()

    init {
        if (shouldShowTextureSurface) {
            TextureView(context).also { addView(it) }.let(player::setVideoTextureView)
        } else {
            SurfaceView(context).also { addView(it) }.let(player::setVideoSurfaceView)
        }
        // Listening starts before the item is set and prepared, so the callbacks see the state
        // changes these calls cause.
        player.addListener(this)
        // The position is given with the item, so playback starts there rather than at zero.
        player.setMediaItem(mediaItem, initialPlaybackPosition)
        setMuted(initialMuteState)
        // This only records the intent to play. Nothing loads until prepare, which runs here only
        // when shouldStartPlaying is set, and otherwise on the first play().
        player.playWhenReady = initialPlaybackState
        if (shouldStartPlaying) player.prepare()
    }

    override fun play() {
        if (isDestroyed) return
        // An idle player, one never prepared or one stopped by an error, must be prepared before
        // play can take effect.
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    override fun pause() = player.pause()

    override fun setMuted(isMuted: Boolean) {
        player.volume = if (isMuted) 0f else 1f
    }

    /**
     * ExoPlayer reports an unknown duration as a negative constant, so it is clamped to 0, which
     * the progress bar treats as unknown.
     */
    override fun currentProgress() = PlaybackProgress(player.currentPosition, player.duration.coerceAtLeast(0))

    override fun releasePlayer() = player.release()

    override fun onRenderedFirstFrame() = onFirstFrameRendered()

    override fun onVideoSizeChanged(videoSize: VideoSize) = setVideoSize(videoSize.width, videoSize.height)

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        setProgressUpdates(isPlaying)
        when {
            isPlaying -> onPlayerStateChanged(VideoState.Playing)
            // If playback stops while playWhenReady is still true, the player is waiting for data
            // or has ended, so no Paused is sent. Completion is reported from
            // onPlaybackStateChanged instead.
            !player.playWhenReady -> onPlayerStateChanged(VideoState.Paused(player.currentPosition))
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // Milliseconds divided by 1000.0 give seconds; for example, 2500 gives 2.5.
            Player.STATE_BUFFERING -> onBufferingUpdate(player.currentPosition / 1000.0)
            Player.STATE_ENDED -> {
                // A last report before Completed, so the bar reaches the final position even
                // though polling has stopped.
                reportProgress()
                onPlayerStateChanged(VideoState.Completed)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) = onError(error.message ?: error.errorCodeName)
}
