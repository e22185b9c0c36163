package io.adn.sdk.internal.domain.model.ui

/** The playback states a video player reports. */
internal sealed class VideoState {
    data object Playing : VideoState()

    /**
     * The position in milliseconds where playback stopped.
     */
    data class Paused(val positionMs: Long) : VideoState()

    data object Completed : VideoState()
}
