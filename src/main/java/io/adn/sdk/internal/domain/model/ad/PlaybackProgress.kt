package io.adn.sdk.internal.domain.model.ad

/** Where playback stands, in milliseconds; duration is 0 while the player doesn't know it yet. */
internal data class PlaybackProgress(
    val currentPosition: Long,
    val duration: Long,
)
