package io.adn.sdk.publisher

/** How a native video fills its view: whole inside it (Fit), or covering it and cropped (Crop). */
public enum class AdnMediaScaleMode {
    /**
     * The default in AdnNativeMediaOptions and in the video mapper.
     */
    Fit,
    Crop,
}
