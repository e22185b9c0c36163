package io.adn.sdk.internal.ui.fullscreen.model

/** The app an ad promotes, as the store and bubble overlays show it. */
data class PromotedAppUiState(
    val name: String?,
    val iconUrl: String?,
    val description: String?
)

/** The icon to load, or null when the ad gives no icon URL (a blank one counts as none). */
fun PromotedAppUiState.icon(): String? = iconUrl?.takeIf { it.isNotBlank() }
