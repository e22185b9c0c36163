package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.domain.model.ad.AdVideoConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource

/** The asset a fullscreen scene shows. */
internal sealed class AdAssetUiState {
    /**
     * A video: no player is made while playerSource is null; a new player starts at
     * playbackPosition, and the progress bar shows playbackProgress.
     */
    data class Video(
        val config: AdVideoConfig,
        val autoPlay: Boolean,
        val playerSource: PlayerSource?,
        val playbackPosition: Long,
        val isMuted: Boolean,
        val isRedirectionEnabled: Boolean,
        val playbackProgress: PlaybackProgress,
    ) : AdAssetUiState()
}
