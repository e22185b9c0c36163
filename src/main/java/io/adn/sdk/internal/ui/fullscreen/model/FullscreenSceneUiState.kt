package io.adn.sdk.internal.ui.fullscreen.model

/** The state of one fullscreen scene: the ad instance's uuid, its asset and its bubble overlay. */
internal data class FullscreenSceneUiState(
    val uuid: String,
    val asset: AdAssetUiState,
    val bubbleOverlayState: BubbleOverlayState,
)
