/*
 * Holds the UI state for an image ad asset and decides when the image counts as displayed. Two
 * events must both happen: the view reports the image as drawn, and the view is more than 1%
 * visible. They can arrive in either order, so both handlers call the same check. The base class
 * makes sure the displayed notification and impression fire only once. When rendering fails, the
 * state's image URL is set back to the asset's own URL.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class NativeImageMediaViewModel(
    val asset: NativeAdAsset.Media.Image,
    adMeasurementController: AdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(
    asset,
    visibilityTracker,
    adMeasurementController,
    diagnosticReporter,
) {
    private val _uiState = MutableStateFlow(asset.mapToNativeAdImageUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Last visible fraction reported by the view; it starts at 0, so an image drawn before any
     * visibility callback does not yet count as displayed.
     */
    private var currentVisiblePercent: Float = 0f

    fun onImageRendered() {
        renderingState = RenderingState.Success
        tryNotifyMediaRendered()
    }

    override fun onError(error: String) {
        super.onError(error)
        updateUiState {
            // The base call records the failure first, so a later hide is reported to diagnostics
            // as a failure.
            it.copy(imageUrl = asset.url)
        }
    }

    override fun onViewVisiblePercentChanged(visiblePercent: Float) {
        super.onViewVisiblePercentChanged(visiblePercent)
        currentVisiblePercent = visiblePercent
        tryNotifyMediaRendered()
    }

    private fun tryNotifyMediaRendered() {
        if (renderingState != RenderingState.Success) return
        // The comparison is strict: exactly 0.01 visible is still not enough, while 0.02 passes.
        if (currentVisiblePercent <= VISIBILITY_THRESHOLD) return
        notifyMediaRendered()
    }

    private inline fun updateUiState(crossinline update: (NativeAdImageUiState) -> NativeAdImageUiState) {
        _uiState.update { update(it) }
    }
}
