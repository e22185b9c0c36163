package io.adn.sdk.internal.ui.fullscreen.model

import io.adn.sdk.internal.ui.common.model.ClickPosition

/** Whether the bubble overlay shows, and at which click. */
internal sealed class BubbleOverlayState {
    /**
     * The start state, and the state after a dismiss.
     */
    data object Hidden : BubbleOverlayState()

    data class Shown(val position: ClickPosition) : BubbleOverlayState()
}
