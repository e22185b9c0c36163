package io.adn.sdk.publisher

/** The element of an ad that a click-through came from. */
public enum class AdnClickElement {
    Cta,
    StoreOverlay,
    GoToStore,
    BubbleOverlay,
    MainMedia,
}
