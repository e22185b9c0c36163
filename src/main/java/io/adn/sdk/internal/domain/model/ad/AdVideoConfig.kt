package io.adn.sdk.internal.domain.model.ad

/** The controls a video scene shows over its video. */
internal data class AdVideoConfig(
    val muteConfig: AdMuteConfig,
    val progressConfig: AdProgressConfig,
)

/** The mute button, shown when enabled. */
internal data class AdMuteConfig(val enabled: Boolean)

/** The playback progress bar, shown when enabled. */
internal data class AdProgressConfig(val enabled: Boolean)
