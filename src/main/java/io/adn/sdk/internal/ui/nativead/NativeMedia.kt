package io.adn.sdk.internal.ui.nativead

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.common.design.compose.AdTrackingView
import io.adn.sdk.internal.ui.common.design.compose.AdVideoPlayer
import io.adn.sdk.publisher.AdnNativePlayerEngine
import java.util.UUID

/** A native ad's image, over a tracking view wired to its view model; a tap reaches the view model. */
@Composable
internal fun NativeImageMedia(
    viewModel: NativeImageMediaViewModel,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiState.collectAsState()
    // One id per view model, kept across recompositions; the player key and the tracking view
    // share it.
    val uuid = remember(viewModel) { UUID.randomUUID().toString() }
    // The tap area is the whole box, image and tracking view alike.
    Box(modifier.clickable(onClick = viewModel::onClicked)) {
        AsyncImage(
            model = uiState.imageUrl,
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            onSuccess = { viewModel.onImageRendered() },
            onError = { viewModel.onError(it.result.throwable.toString()) },
        )
        // Drawn last and matched to the box, so it covers the media exactly.
        NativeMediaTrackingView(viewModel, uuid)
    }
}

/**
 * A native ad's video in the player its view model creates, over a tracking view wired to the view model;
 * a tap reaches the view model. A shared player outlives this view: the view model releases it.
 */
@Composable
internal fun NativeVideoMedia(
    viewModel: NativeVideoMediaViewModel,
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.uiState.collectAsState()
    val uuid = remember(viewModel) { UUID.randomUUID().toString() }
    // A local is needed for the smart cast below: a property of the delegated uiState cannot be
    // smart-cast.
    val engine = uiState.playerEngine
    Box(modifier.clickable(onClick = viewModel::onClicked)) {
        // The factory reads position, mute and play state from uiState as it runs. A shared Exo
        // player is not released here.
        AdVideoPlayer(
            modifier = Modifier.matchParentSize(),
            // Another engine or scale mode needs another player.
            uuid = "$uuid $engine ${uiState.scaleMode}",
            factory = { context ->
                viewModel.createVideoPlayer(
                    context,
                    viewModel.asset.playerSource,
                    engine,
                    uiState.scaleMode,
                    uiState.initialPlaybackPosition,
                    uiState.isMuted,
                    uiState.shouldPlay,
                    viewModel::onVideoRendered,
                    viewModel::onPlaybackStateChange,
                    viewModel::onPlayerProgress,
                    viewModel::onPlayerBufferingUpdate,
                    viewModel::onError,
                )
            },
            play = uiState.shouldPlay,
            isMuted = uiState.isMuted,
            isImmersive = false,
            releaseOnDispose = !(engine is AdnNativePlayerEngine.Exo && engine.useSharedPlayer),
        )
        NativeMediaTrackingView(viewModel, uuid)
    }
}

/**
 * Image and video both pass their view model here, so attach, visible percentage and detach reach
 * it alike.
 */
@Composable
private fun BoxScope.NativeMediaTrackingView(
    viewModel: NativeMediaViewModel,
    uuid: String,
) {
    AdTrackingView(
        uuid = uuid,
        modifier = Modifier.matchParentSize(),
        visibilityTracker = viewModel.visibilityTracker,
        onViewAttached = viewModel::onViewAttached,
        onVisiblePercentChanged = viewModel::onViewVisiblePercentChanged,
        onViewDetached = viewModel::onViewDetached,
    )
}
