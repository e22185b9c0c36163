package io.adn.sdk.internal.data.repository.player

import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator

private const val DEFAULT_FIRST_CHUNK_SIZE = 1_000_000L
private const val FIRST_CHUNK_DURATION_MS = 5_000L

/**
 * The first chunk holds the first seconds of the video, from its size and duration, and never more
 * than the whole file; without metadata (or a duration) it is a fixed default.
 */
internal class FirstChunkSizeCalculatorImpl : FirstChunkSizeCalculator {
    override fun calculate(videoMetadata: VideoMetadata?): Long {
        if (videoMetadata == null || videoMetadata.durationMs <= 0) return DEFAULT_FIRST_CHUNK_SIZE
        // For 10,000,000 bytes over 20,000 ms: 10,000,000 × 5,000 / 20,000 = 2,500,000 bytes. A
        // video shorter than 5 s is capped at its whole size.
        return (videoMetadata.fileSize * FIRST_CHUNK_DURATION_MS / videoMetadata.durationMs)
            .coerceAtMost(videoMetadata.fileSize)
    }
}
