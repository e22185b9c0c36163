package io.adn.sdk.internal.ui.nativead.mapper

import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import io.adn.sdk.publisher.AdnMediaScaleMode
import io.adn.sdk.publisher.AdnNativePlayerEngine

/**
 * The image state takes only the asset's URL.
 */
internal fun NativeAdAsset.Media.Image.mapToNativeAdImageUiState() = NativeAdImageUiState(imageUrl = url)

/** Before any media options: the default engine, fit, the ad's mute state, not playing, from the start. */
internal fun NativeAdAsset.Media.Video.mapToNativeAdVideoUiState() =
    NativeAdVideoUiState(
        playerEngine = AdnNativePlayerEngine.Default,
        scaleMode = AdnMediaScaleMode.Fit,
        useDefaultMuteState = true,
        isMuted = isMuted,
        shouldPlay = false,
        initialPlaybackPosition = 0,
    )
