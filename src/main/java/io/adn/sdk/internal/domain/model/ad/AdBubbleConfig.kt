package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate

/** The bubble shown at a click-through; colours are "#RRGGBB" or "#AARRGGBB" strings. */
data class AdBubbleConfig(
    val template: BubbleTemplate,
    val text: String,
    val color: String,
    val textColor: String,
    val ctaColor: String,
    val ctaTextColor: String,
    val animation: BubbleAnimation
)
