/*
 * Plays a local file through a platform VideoView as an AdVideoPlayer. VideoView gives no playing
 * callback, so the class keeps its own isPlaying flag. play and pause set that flag and send
 * Playing or Paused themselves, while completion and errors clear it. The MediaPlayer can only be
 * reached once it is prepared, so the mute state is held in a field and applied then.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.media.MediaPlayer
import android.widget.VideoView
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.publisher.AdnMediaScaleMode

/**
 * A video player over the platform VideoView, for a local file. shouldStartPlaying opens the file at once
 * (otherwise on the first play); isPlaying starts playback as soon as it is ready.
 */
internal class SimplifiedVideoView(
    context: Context,
    private val videoPath: String,
    private val initialPlaybackPosition: Long,
    private var isMuted: Boolean,
    isPlaying: Boolean,
    shouldStartPlaying: Boolean,
    scaleMode: AdnMediaScaleMode,
    onFirstFrameRendered: () -> Unit,
    private val onPlayerStateChanged: (VideoState) -> Unit,
    onProgressChanged: (PlaybackProgress) -> Unit,
    onError: (String) -> Unit,
) : VideoPlayerLayout(context, scaleMode, onProgressChanged) {
    private val videoView = VideoView(context)
    private var mediaPlayer: MediaPlayer? = null
    private var isOpened = false
    private var isPlaying = false

    init {
        addView(videoView)
        videoView.setOnPreparedListener { player ->
            mediaPlayer = player
            // Until this point, setMuted only stored the value; here it finally reaches the
            // player.
            setMuted(isMuted)
            setVideoSize(player.videoWidth, player.videoHeight)
            player.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) onFirstFrameRendered()
                false
            }
        }
        videoView.setOnCompletionListener {
            this.isPlaying = false
            setProgressUpdates(false)
            reportProgress()
            onPlayerStateChanged(VideoState.Completed)
        }
        // Returning true marks the error as handled, so it reaches the caller only through
        // onError, without VideoView's own error dialog.
        videoView.setOnErrorListener { _, what, extra ->
            this.isPlaying = false
            setProgressUpdates(false)
            onError("MediaPlayer error $what ($extra)")
            true
        }
        // play() also opens, but open() acts only once, so the order of these two lines does not
        // matter.
        if (shouldStartPlaying) open()
        if (isPlaying) play()
    }

    override fun play() {
        // Prevents duplicate Playing reports and prevents play after release.
        if (isPlaying || isDestroyed) return
        isPlaying = true
        open()
        videoView.start()
        setProgressUpdates(true)
        onPlayerStateChanged(VideoState.Playing)
    }

    override fun pause() {
        // A pause while not playing sends nothing, so repeated pauses report Paused only once.
        if (!isPlaying) return
        isPlaying = false
        videoView.pause()
        setProgressUpdates(false)
        onPlayerStateChanged(VideoState.Paused(videoView.currentPosition.toLong()))
    }

    override fun setMuted(isMuted: Boolean) {
        this.isMuted = isMuted
        val volume = if (isMuted) 0f else 1f
        mediaPlayer?.setVolume(volume, volume)
    }

    override fun currentProgress() =
        PlaybackProgress(videoView.currentPosition.toLong(), videoView.duration.coerceAtLeast(0).toLong())

    override fun releasePlayer() {
        isPlaying = false
        videoView.stopPlayback()
        // Without the reference, a later setMuted only stores the value.
        mediaPlayer = null
    }

    // The seek comes after the path: setting a path clears a pending seek.
    private fun open() {
        // isOpened makes the path and the initial seek happen at most once per view, whether
        // open() is reached from the constructor or from play.
        if (isOpened) return
        isOpened = true
        videoView.setVideoPath(videoPath)
        videoView.seekTo(initialPlaybackPosition.toInt())
    }
}
