/*
 * Drives a native video ad. Visibility becomes a shouldPlay flag in the UI state, using its own
 * playback threshold, and the player is paused when the video drops below it. Mute changes and
 * progress are forwarded to the video tracker and the measurement controller. The last positive
 * playback position is stored in the UI state, so a recreated player can resume from it. The
 * impression fires on the first progress past position 0. Players are either a SimplifiedVideoView
 * or come from the factory; factory players are kept in savedPlayer, so they can be reused when
 * shared and released on destroy.
 */
package io.adn.sdk.internal.ui.nativead

import android.content.Context
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.ui.common.design.view.SimplifiedVideoView
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdVideoUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import io.adn.sdk.publisher.AdnMediaMute
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativeMediaOptions
import io.adn.sdk.publisher.AdnNativePlayerEngine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeVideoMediaViewModel(
    val asset: NativeAdAsset.Media.Video,
    val videoPlayerFactory: AdVideoPlayerFactory,
    private val videoTracker: AdVideoTracker,
    private val adMeasurementController: VideoAdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(
    asset,
    visibilityTracker,
    adMeasurementController,
    diagnosticReporter,
) {
    private val _uiState =
        MutableStateFlow(
            asset.mapToNativeAdVideoUiState(),
        )
    /**
     * Separate from the base 0.01 diagnostics threshold. For example, at 30% visible with the 0.5
     * default, diagnostics see the video as visible, but shouldPlay is false and the player is
     * paused.
     */
    private var playbackVisibilityThreshold = DEFAULT_PLAYBACK_VISIBILITY_THRESHOLD

    val uiState = _uiState.asStateFlow()

    /**
     * Only players built by the factory are stored here; a SimplifiedVideoView is never assigned,
     * so pause and release calls do not reach it.
     */
    private var savedPlayer: AdVideoPlayer? = null

    override fun applyMediaOptions(options: AdnNativeMediaOptions) {
        // Only values strictly between 0 and 1 are applied. Null, 0, 1 or anything out of range
        // keeps the current threshold; for example, 1.0 leaves 0.5 in place.
        options.playbackVisibilityThreshold?.takeIf { it > 0f && it < 1f }?.let {
            playbackVisibilityThreshold = it
        }
        updateUiState {
            it
                .copy(
                    playerEngine = options.playerEngine,
                    scaleMode = options.scaleMode,
                ).let { newState ->
                    when (val muteState = options.muteState) {
                        // Default leaves the state's existing mute fields unchanged; Custom turns
                        // off the default mute flag and forces the given value.
                        AdnMediaMute.Default -> newState
                        is AdnMediaMute.Custom -> newState.copy(
                            useDefaultMuteState = false,
                            isMuted = muteState.isMuted,
                        )
                    }
                }
        }
    }

    override fun onViewVisiblePercentChanged(visiblePercent: Float) {
        super.onViewVisiblePercentChanged(visiblePercent)
        val isVisible = visiblePercent > playbackVisibilityThreshold
        updateUiState { it.copy(shouldPlay = isVisible) }
        // Only a stored factory player is paused here; any other player is expected to react to
        // shouldPlay in the UI state.
        if (!isVisible) savedPlayer?.pause()
    }

    fun onVideoRendered() {
        // Unlike images, drawing the video does not mark it as displayed; that waits for playback
        // progress.
        renderingState = RenderingState.Success
    }

    fun onMuteToggle(isMuted: Boolean) {
        updateUiState { it.copy(isMuted = isMuted) }
        videoTracker.trackMuteState(isMuted)
        adMeasurementController.trackMute(isMuted)
    }

    fun onPlaybackStateChange(state: VideoState) {
        when (state) {
            is VideoState.Paused -> savePlaybackPosition(state.positionMs)
            else -> Unit
        }
    }

    fun onPlayerProgress(progress: PlaybackProgress) {
        // The first tick past position 0 triggers the displayed notification and the impression;
        // the base guard ignores every later tick.
        if (progress.currentPosition > 0) notifyMediaRendered()
        // The position is saved so a recreated player can start from it as
        // initialPlaybackPosition.
        savePlaybackPosition(progress.currentPosition)
        videoTracker.trackProgress(progress)
        adMeasurementController.trackPlaybackProgress(progress)
    }

    fun onPlayerBufferingUpdate(positionSec: Double) {
        // The buffering position, in seconds, is stored on the diagnostic show event that is
        // reported when the video hides.
        diagnosticAdShow.updateBufferingPosition(positionSec)
    }

    fun createVideoPlayer(
        context: Context,
        source: PlayerSource,
        playerEngine: AdnNativePlayerEngine,
        scaleMode: AdnMediaScaleMode,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer =
        if (playerEngine is AdnNativePlayerEngine.Default && source is PlayerSource.Local) {
            // The built-in view is used only for the Default engine with a local file. A Default
            // engine with any other source falls through to the factory path.
            createDefaultVideoPlayer(
                context,
                source,
                scaleMode,
                initialPlaybackPosition,
                initialMuteState,
                initialPlaybackState,
                onFirstFrameRendered,
                onPlayerStateChanged,
                onProgressChanged,
                onError,
            )
        } else {
            // Covers the Exo engine for any source, and the Default engine for non-local sources.
            createExoVideoPlayer(
                source,
                playerEngine,
                scaleMode,
                initialPlaybackPosition,
                initialMuteState,
                initialPlaybackState,
                onFirstFrameRendered,
                onPlayerStateChanged,
                onProgressChanged,
                onBufferingUpdate,
                onError,
            )
        }

    private fun createDefaultVideoPlayer(
        context: Context,
        source: PlayerSource.Local,
        scaleMode: AdnMediaScaleMode,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer =
        SimplifiedVideoView(
            context = context,
            videoPath = source.filePath,
            initialPlaybackPosition = initialPlaybackPosition,
            isMuted = initialMuteState,
            isPlaying = initialPlaybackState,
            shouldStartPlaying = true,
            scaleMode = scaleMode,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onProgressChanged = onProgressChanged,
            onError = onError,
        )

    private fun createExoVideoPlayer(
        source: PlayerSource,
        playerEngine: AdnNativePlayerEngine,
        scaleMode: AdnMediaScaleMode,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onError: (String) -> Unit,
    ): AdVideoPlayer {
        // A non-Exo engine reaching here gets false for both the shared-player and texture-surface
        // flags.
        val exoEngine = playerEngine as? AdnNativePlayerEngine.Exo

        val useSharedPlayer = exoEngine?.useSharedPlayer ?: false
        val useTextureSurface = exoEngine?.useTextureSurface ?: false

        savedPlayer?.let { savedPlayer ->
            if (useSharedPlayer && savedPlayer.isDestroyed.not()) {
                // The stored player is reused only when a shared player is requested and it is not
                // destroyed. Otherwise a new player is built and replaces the stored reference.
                return savedPlayer
            }
        }

        return videoPlayerFactory
            .createVideoPlayer(
                source = source,
                initialPlaybackPosition = initialPlaybackPosition,
                initialMuteState = initialMuteState,
                initialPlaybackState = initialPlaybackState,
                shouldStartPlaying = true,
                scaleMode = scaleMode,
                shouldShowTextureSurface = useTextureSurface,
                onFirstFrameRendered = onFirstFrameRendered,
                onPlayerStateChanged = onPlayerStateChanged,
                onBufferingUpdate = onBufferingUpdate,
                onProgressChanged = onProgressChanged,
                onError = onError,
            ).also {
                // Stored so visibility can pause it, releasePlayer can free it, and a later shared
                // request can reuse it.
                savedPlayer = it
            }
    }

    override fun onClicked() {
        super.onClicked()
        // Clicks are tracked only by the video measurement controller.
        adMeasurementController.trackAdClick()
    }

    private inline fun updateUiState(crossinline update: (NativeAdVideoUiState) -> NativeAdVideoUiState) {
        _uiState.update { update(it) }
    }

    private fun savePlaybackPosition(position: Long) {
        // Positions of 0 or less are ignored, so a pause or tick at 0 cannot overwrite a position
        // saved earlier.
        if (position > 0) {
            updateUiState { it.copy(initialPlaybackPosition = position) }
        }
    }

    override fun destroy() {
        // The base class stops the visibility tracker and the measurement session before the
        // player is released.
        super.destroy()
        releasePlayer()
    }

    fun releasePlayer() {
        // Clearing the reference makes the next factory call build a fresh player instead of
        // returning a released one.
        savedPlayer?.release()
        savedPlayer = null
    }

    private companion object {
        const val DEFAULT_PLAYBACK_VISIBILITY_THRESHOLD = 0.5f
    }
}
