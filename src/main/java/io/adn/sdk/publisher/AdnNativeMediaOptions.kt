package io.adn.sdk.publisher

/**
 * How the publisher wants a native ad's media shown. playbackVisibilityThreshold is the share of the video
 * that must be on screen for it to play (strictly between 0 and 1; null or another value keeps the default).
 */
public data class AdnNativeMediaOptions(
    val playbackVisibilityThreshold: Float? = null,
    val playerEngine: AdnNativePlayerEngine = AdnNativePlayerEngine.Default,
    val scaleMode: AdnMediaScaleMode = AdnMediaScaleMode.Fit,
    val muteState: AdnMediaMute = AdnMediaMute.Default,
)
