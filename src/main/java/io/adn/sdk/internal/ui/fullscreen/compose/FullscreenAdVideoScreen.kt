/*
 * Draws a fullscreen video ad from the view model's UI state flow, stacking the player, a
 * tap-capturing layer, an optional mute button, an optional progress bar and the scene controls in
 * one full-size box. Player callbacks and user actions go back to the view model, whose new state
 * recomposes the screen. The only local state is whether playback is running, which the progress
 * bar uses.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.internal.ui.common.design.compose.AdVideoPlayer
import io.adn.sdk.internal.ui.common.design.compose.MuteButton
import io.adn.sdk.internal.ui.common.design.compose.VideoProgressBar
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.UserInteractionType
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdVideoScreen(
    viewModel: FullscreenVideoSceneViewModel,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiState.collectAsState()
    // The cast assumes the current asset is a video; any other asset type throws a
    // ClassCastException here.
    val videoAsset = uiState.asset as AdAssetUiState.Video
    val videoConfig = videoAsset.config
    var isPlaying by remember { mutableStateOf(false) }
    val bubbleOverlayState = uiState.bubbleOverlayState
    // A visible bubble overlay suppresses autoplay, so an asset with autoPlay true yields false
    // until the overlay becomes Hidden.
    val autoPlay = videoAsset.autoPlay && bubbleOverlayState is BubbleOverlayState.Hidden
    val uuid = uiState.uuid
    // Keyed on uuid, so the callback is rebuilt only when the ad changes; it updates local
    // isPlaying before forwarding the state to the view model.
    val onPlaybackState = remember(uuid) {
        { state: VideoState ->
            isPlaying = state == VideoState.Playing
            viewModel.onPlaybackStateChange(state)
        }
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Without a player source no player is drawn, but the tap layer and the controls still
        // are.
        videoAsset.playerSource?.let {
            AdVideoPlayer(
                modifier = Modifier.matchParentSize(),
                uuid = uuid,
                factory = {
                    viewModel.createVideoPlayer(
                        it,
                        videoAsset.playbackPosition,
                        videoAsset.isMuted,
                        autoPlay,
                        viewModel::onPlayerReady,
                        onPlaybackState,
                        viewModel::onPlayerError,
                        viewModel::onPlayerProgress,
                        viewModel::onPlayerCompleted
                    )
                },
                play = autoPlay,
                isMuted = videoAsset.isMuted,
                isImmersive = true
            )
        }

        // Transparent layer over the video that captures taps on the main media
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickWithCoordinates(AdnClickElement.MainMedia) { element, x, y ->
                    viewModel.trackUserInteraction(UserInteractionType.Touch)
                    // Every tap is tracked as a touch, while click-through happens only when
                    // redirection is enabled.
                    if (videoAsset.isRedirectionEnabled) {
                        viewModel.onClickThrough(element, ClickPosition(x, y), true)
                    }
                },
        )

        if (videoConfig.muteConfig.enabled) {
            MuteButton(
                config = videoConfig.muteConfig,
                isImmersive = true,
                isMuted = videoAsset.isMuted,
                onMuteToggle = viewModel::onMuteToggle
            )
        }

        // takeIf yields null when the progress config is disabled, so the bar is skipped.
        videoAsset.playbackProgress.takeIf { videoConfig.progressConfig.enabled }
            ?.let { progress ->
                VideoProgressBar(
                    config = videoConfig.progressConfig,
                    isPlaying = isPlaying,
                    progress = progress
                )
            }

        // Declared last, so the controls draw above the tap layer and take their own taps first.
        FullscreenAdSceneControls(
            viewModel,
            uiState
        )

    }
}
