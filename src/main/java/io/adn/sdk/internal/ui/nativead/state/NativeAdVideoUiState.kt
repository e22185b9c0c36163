package io.adn.sdk.internal.ui.nativead.state

import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativePlayerEngine

/** useDefaultMuteState is true while isMuted is the ad's own default rather than the publisher's choice. */
internal data class NativeAdVideoUiState(
    val playerEngine: AdnNativePlayerEngine,
    val scaleMode: AdnMediaScaleMode,
    val useDefaultMuteState: Boolean,
    val isMuted: Boolean,
    val shouldPlay: Boolean,
    val initialPlaybackPosition: Long,
)
