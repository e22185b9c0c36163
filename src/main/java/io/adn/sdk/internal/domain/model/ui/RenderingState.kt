package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

/** Whether a media asset is still rendering, has rendered, or failed to. */
internal sealed class RenderingState {
    data object Progress : RenderingState()

    data object Success : RenderingState()

    /**
     * Keeps the AdException, whose error names why rendering failed.
     */
    data class Failure(val exception: AdException) : RenderingState()
}
