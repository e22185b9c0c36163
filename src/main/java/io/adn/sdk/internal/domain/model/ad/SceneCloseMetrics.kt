package io.adn.sdk.internal.domain.model.ad

/** How a scene was closed. */
internal enum class SceneCloseType {
    USER,
    SKIP,
    AUTO,
}

/** What a scene's close reports: durations in seconds, null where not measured. */
internal data class SceneCloseMetrics(
    val assetId: String?,
    val assetType: String,
    val showDuration: Double?,
    val timeToClose: Double?,
    val closeType: SceneCloseType,
    val redirectionDurations: List<Double>,
    val backgroundDurations: List<Double>,
    val touchCount: Int,
    val swipeCount: Int,
    val ctaClickCount: Int,
    val swipeDuration: Double?,
    val isSkipped: Boolean,
)
