/*
 * Maps fullscreen ads to analytics labels and to the public ad info. The creative label tells
 * end-card HTML apart from other HTML. The delivery label comes from the first video scene's
 * preload strategy and is null when the ad has no video scene.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.publisher.AdnAdInfo

public fun FullscreenAdScene.creativeAnalyticsType(): String =
    when (this) {
        is FullscreenAdScene.Html -> if (isEndCard) "endcard" else "html"
        is FullscreenAdScene.Image -> "image"
        is FullscreenAdScene.Video -> "video"
    }

/** Delivery mode of the first video scene, or null when the ad has no video. */
internal fun FullscreenAdEntity.deliveryAnalyticsMode(): String? =
    scenes
        .firstOrNull { it is FullscreenAdScene.Video }
        ?.deliveryAnalyticsMode()

/**
 * Both whens list every case without an else, so a new scene type or preload strategy must be
 * mapped here before this compiles.
 */
internal fun FullscreenAdScene.deliveryAnalyticsMode(): String? =
    when (this) {
        is FullscreenAdScene.Video ->
            when (preloadStrategy) {
                VideoPreloadStrategy.Download -> "download"
                VideoPreloadStrategy.Streaming -> "streaming"
            }
        is FullscreenAdScene.Image,
        is FullscreenAdScene.Html,
        -> null
    }

/**
 * Takes its four fields from extra only; the scenes are not used.
 */
public fun FullscreenAdEntity.toPublicAdInfo(): AdnAdInfo = AdnAdInfo(
    id = extra.id,
    creativeId = extra.creativeId,
    campaignId = extra.campaignId,
    price = extra.price,
)
