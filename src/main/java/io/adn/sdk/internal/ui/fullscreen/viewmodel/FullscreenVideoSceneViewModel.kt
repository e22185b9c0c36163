package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.internal.domain.repository.AdVideoPlayerFactory
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * One fullscreen video scene: its state for the screen, its player, the bubble shown at a
 * click-through, and its close metrics, which are handed to onSceneClosed when the scene closes
 * (by the close control, or by itself when the video completes).
 */
internal class FullscreenVideoSceneViewModel(
    private val context: Context,
    uuid: String,
    asset: AdAssetUiState.Video,
    assetId: String?,
    val closeDelaySeconds: Int,
    val promotedApp: PromotedAppUiState,
    val ctaConfig: AdCtaConfig,
    val bubbleConfig: AdBubbleConfig?,
    private val clickUrl: String,
    private val videoPlayerFactory: AdVideoPlayerFactory,
    private val onSceneClosed: (SceneCloseMetrics) -> Unit,
) {
    /**
     * The collector hears of show, interactions, click-throughs, background, foreground and close,
     * then builds the metrics handed to onSceneClosed.
     */
    private val metricsCollector = SceneCloseMetricsCollector(assetId, ASSET_TYPE, closeDelaySeconds)
    private val _uiState = MutableStateFlow(FullscreenSceneUiState(uuid, asset, BubbleOverlayState.Hidden))
    val uiState = _uiState.asStateFlow()

    /** The player for the asset's source (the screen asks only when it has one); the factory holds its own context. */
    fun createVideoPlayer(
        context: Context,
        initialPlaybackPosition: Long,
        initialMuteState: Boolean,
        initialPlaybackState: Boolean,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (VideoState) -> Unit,
        onError: (String) -> Unit,
        onProgressChanged: (PlaybackProgress) -> Unit,
        onCompleted: () -> Unit,
    ): AdVideoPlayer = videoPlayerFactory.createVideoPlayer(
        source = checkNotNull(video().playerSource),
        initialPlaybackPosition = initialPlaybackPosition,
        initialMuteState = initialMuteState,
        initialPlaybackState = initialPlaybackState,
        shouldStartPlaying = true,
        scaleMode = AdnMediaScaleMode.Fit,
        shouldShowTextureSurface = false,
        onFirstFrameRendered = onFirstFrameRendered,
        onPlayerStateChanged = { state ->
            onPlayerStateChanged(state)
            if (state == VideoState.Completed) onCompleted()
        },
        onBufferingUpdate = {},
        onProgressChanged = onProgressChanged,
        onError = onError,
    )

    /** Nothing waits for the first frame: the scene counts as shown from its first composition. */
    fun onPlayerReady() = Unit

    /** A pause keeps its position, so a new player resumes there. */
    fun onPlaybackStateChange(state: VideoState) {
        if (state is VideoState.Paused) updateVideo { it.copy(playbackPosition = state.positionMs) }
    }

    /** A video that fails leaves the scene as it is, to be closed by the close control. */
    fun onPlayerError(error: String) = Unit

    fun onPlayerProgress(progress: PlaybackProgress) {
        // The position also follows progress, so a player made after playback moved starts near
        // where the last one was, not only at the last pause.
        updateVideo { it.copy(playbackProgress = progress, playbackPosition = progress.currentPosition) }
    }

    /**
     * Completion closes the scene itself, recorded as an automatic close.
     */
    fun onPlayerCompleted() = onClose(autoClose = true)

    fun onMuteToggle(isMuted: Boolean) {
        updateVideo { it.copy(isMuted = isMuted) }
    }

    /**
     * Called from the screen's first composition for each uuid.
     */
    fun onSceneShow() = metricsCollector.onSceneShow()

    fun trackUserInteraction(type: UserInteractionType) = metricsCollector.onUserInteraction(type)

    /**
     * With a bubble config, and canShowBubble, the bubble shows at position (the click-through
     * happens from its CTA); otherwise the click URL opens at once.
     */
    fun onClickThrough(element: AdnClickElement, position: ClickPosition, canShowBubble: Boolean) {
        // The bubble stands in for the click-through: nothing is counted or opened until its CTA
        // calls openClickUrl.
        if (canShowBubble && bubbleConfig != null) {
            _uiState.update { it.copy(bubbleOverlayState = BubbleOverlayState.Shown(position)) }
        } else {
            openClickUrl(element)
        }
    }

    /** Counts the click-through from element and opens the click URL (the store) outside the app. */
    fun openClickUrl(element: AdnClickElement) {
        metricsCollector.onClickThrough(element)
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onBubbleDismiss() {
        _uiState.update { it.copy(bubbleOverlayState = BubbleOverlayState.Hidden) }
    }

    fun onAppBackground() = metricsCollector.onAppBackground()

    fun onAppForeground() = metricsCollector.onAppForeground()

    fun onClose(autoClose: Boolean = false) {
        // The close is recorded before the metrics are built, so they include it.
        metricsCollector.onSceneClose(autoClose)
        onSceneClosed(metricsCollector.buildMetrics())
    }

    /**
     * The constructor takes a Video and updateVideo only writes Videos, so this cast holds.
     */
    private fun video() = _uiState.value.asset as AdAssetUiState.Video

    private inline fun updateVideo(crossinline update: (AdAssetUiState.Video) -> AdAssetUiState.Video) {
        // update may run its lambda more than once under contention, so the lambda must have no
        // side effects.
        _uiState.update { it.copy(asset = update(it.asset as AdAssetUiState.Video)) }
    }

    private companion object {
        const val ASSET_TYPE = "video"
    }
}
