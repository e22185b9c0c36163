package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.VideoMetadata

/** Bytes of a video to cache before it is handed to the player. */
internal interface FirstChunkSizeCalculator {
    /**
     * Null metadata gives a fixed default size.
     */
    fun calculate(videoMetadata: VideoMetadata?): Long
}
