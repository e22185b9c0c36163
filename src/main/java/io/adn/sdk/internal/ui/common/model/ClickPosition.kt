package io.adn.sdk.internal.ui.common.model

/** Where a click landed, in pixels from the top-left of the ad's screen. */
data class ClickPosition(val x: Float, val y: Float)
