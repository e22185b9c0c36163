package io.adn.sdk.internal.domain.model

/** How a video asset is delivered: downloaded whole before it plays, or streamed. */
public enum class VideoPreloadStrategy {
    Download,
    Streaming,
}
