package io.adn.sdk.internal.ui.fullscreen.model

/** A user interaction with a fullscreen scene. */
internal sealed class UserInteractionType {
    data object Touch : UserInteractionType()

    /**
     * Reaches the close metrics through trackUserInteraction, as Touch does.
     */
    data class Swipe(val durationSeconds: Double) : UserInteractionType()
}
