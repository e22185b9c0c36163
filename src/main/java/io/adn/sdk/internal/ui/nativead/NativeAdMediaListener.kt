package io.adn.sdk.internal.ui.nativead

/** What the native ad hands to its media view model to hear when the media was displayed. */
internal fun interface NativeAdMediaListener {
    /**
     * A fun interface, so a lambda can stand for the listener.
     */
    fun onMediaDisplayed()
}
