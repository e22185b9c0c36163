package io.adn.sdk.internal.domain.model.ad

/** The call-to-action button; colours are "#RRGGBB" or "#AARRGGBB" strings. */
data class AdCtaConfig(
    val text: String,
    val color: String,
    val textColor: String
)
