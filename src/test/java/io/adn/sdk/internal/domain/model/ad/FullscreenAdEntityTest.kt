/*
 * Checks how each fullscreen scene maps to analytics labels, and how the ad entity derives its
 * delivery mode and public ad info from its scenes and extra data.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoPreloadStrategy.Download
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy.Streaming
import io.adn.sdk.publisher.AdnAdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FullscreenAdEntityTest {
    private val extra = FullscreenAdEntity.Extra("ad1", "cr1", "ca1", 1.5)

    @Test
    fun labelsScenesAndAds() {
        val scenes = listOf(
            FullscreenAdScene.Html(isEndCard = false), FullscreenAdScene.Image,
            FullscreenAdScene.Video(Streaming), FullscreenAdScene.Video(Download),
            FullscreenAdScene.Html(isEndCard = true),
        )
        assertEquals(listOf("html", "image", "video", "video", "endcard"), scenes.map { it.creativeAnalyticsType() })
        // Only video scenes report a delivery mode. Here the Streaming video comes before the
        // Download one, and the ad is expected to report streaming. Keeping only the first two
        // scenes, which are not videos, leaves null.
        assertEquals(listOf(null, null, "streaming", "download", null), scenes.map { it.deliveryAnalyticsMode() })
        val ad = FullscreenAdEntity(scenes, extra)
        assertEquals("streaming", ad.deliveryAnalyticsMode())
        assertNull(ad.copy(scenes = scenes.take(2)).deliveryAnalyticsMode())
        // The four Extra values are expected to carry over in the same order into AdnAdInfo.
        assertEquals(AdnAdInfo("ad1", "cr1", "ca1", 1.5), ad.toPublicAdInfo())
    }
}
