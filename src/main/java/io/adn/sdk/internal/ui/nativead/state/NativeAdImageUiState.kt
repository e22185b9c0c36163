/*
 * Holds the address of a native ad's image for the UI.
 */
package io.adn.sdk.internal.ui.nativead.state

internal data class NativeAdImageUiState(
    val imageUrl: String,
)
