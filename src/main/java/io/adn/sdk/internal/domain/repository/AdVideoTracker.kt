package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/** Reports a video's mute changes and playback progress to the ad's trackers. */
internal interface AdVideoTracker {
    fun trackMuteState(isMuted: Boolean)

    /**
     * Call as often as the player reports; each mark fires once.
     */
    fun trackProgress(progress: PlaybackProgress)
}
