package io.oblatec.internal.config

import io.oblatec.sdk.domain.PlacementId
import java.util.concurrent.ConcurrentHashMap

/** A placement's config as the bid server sends it with each ad. */
data class PlacementConfig(val refreshInterval: Int)

/** The latest config received for each placement. */
object PlacementConfigs {
    /**
     * A concurrent map, so placements can be written from any thread.
     */
    internal val configs = ConcurrentHashMap<PlacementId, PlacementConfig>()

    fun addPlacementConfig(placementId: PlacementId, config: PlacementConfig) {
        // A later config for a placement replaces the earlier one.
        configs[placementId] = config
    }
}
