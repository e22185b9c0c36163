package io.adn.sdk.internal.domain.model

/** Size in bytes and duration of a video as the ad describes it. */
public data class VideoMetadata(
    val fileSize: Long,
    val durationMs: Long,
)
