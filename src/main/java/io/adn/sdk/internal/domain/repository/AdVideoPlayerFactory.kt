package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.PlayerSource
import io.adn.sdk.internal.domain.model.ui.VideoState
import io.adn.sdk.publisher.AdnMediaScaleMode

internal interface AdVideoPlayerFactory {
    /**
     * shouldStartPlaying loads the source at once (otherwise on the first play); initialPlaybackState
     * tells whether it plays as soon as it can.
     */
    fun createVideoPlayer(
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
    ): AdVideoPlayer
}
