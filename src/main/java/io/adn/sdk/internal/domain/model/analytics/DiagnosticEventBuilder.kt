package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType

/** Builds a diagnostic event: its name and the parameters it carries now. */
internal sealed class DiagnosticEventBuilder(val name: String) {
    abstract fun params(): Map<String, Any?>

    /** One show of a native media asset; keeps the position (seconds) where playback last waited for data. */
    class NativeAdShow(private val asset: NativeAdAsset.Media) : DiagnosticEventBuilder("native_ad_show") {
        // Null until playback first waits for data, and again after resetState.
        private var bufferingPositionSec: Double? = null

        // Call between shows so one show's buffering position isn't reported with the next.
        fun resetState() {
            bufferingPositionSec = null
        }

        fun updateBufferingPosition(positionSec: Double) {
            bufferingPositionSec = positionSec
        }

        // A null position stays in the map, so the key is always present.
        override fun params() = mapOf("media_type" to asset.toAnalyticsType(), "buffering_position_sec" to bufferingPositionSec)
    }
}
