package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoPreloadStrategy

/** A fullscreen ad: its scenes in the order they are shown, and the ad's identifying extra data. */
public data class FullscreenAdEntity(
    val scenes: List<FullscreenAdScene>,
    val extra: Extra,
) {
    /**
     * Identifies the served ad, its creative and its campaign, with its price.
     */
    public data class Extra(
        val id: String,
        val creativeId: String,
        val campaignId: String,
        val price: Double,
    )
}

/** One scene of a fullscreen ad. */
public sealed class FullscreenAdScene {
    public data class Html(val isEndCard: Boolean) : FullscreenAdScene()

    public data object Image : FullscreenAdScene()

    public data class Video(val preloadStrategy: VideoPreloadStrategy) : FullscreenAdScene()
}
