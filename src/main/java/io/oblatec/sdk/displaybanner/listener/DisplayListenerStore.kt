package io.oblatec.sdk.displaybanner.listener

import io.oblatec.internal.error.AdError

/** What the app hears from a banner. */
interface DisplayListener {
    fun onLoaded()

    fun onFailed(error: AdError)
}

interface DisplayListenerStore {
    var listener: DisplayListener?

    class Base : DisplayListenerStore {
        // Starts with no listener, so callers must handle null before notifying.
        override var listener: DisplayListener? = null
    }
}
