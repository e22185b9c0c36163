package io.adn.sdk.internal.domain.model.ui

/** How the bubble appears: at once, or popping out of its pointer. */
enum class BubbleAnimation { None, Pop }
