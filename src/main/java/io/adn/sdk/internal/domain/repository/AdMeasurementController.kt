package io.adn.sdk.internal.domain.repository

import android.view.View

/** Viewability measurement of one ad: its session, the view it measures, load and impression. */
internal interface AdMeasurementController {
    /**
     * Create the session before starting it; the other calls need a session to act on.
     */
    fun createAdSession(adType: String)

    fun startAdSession(adType: String)

    fun registerAdSessionView(view: View)

    fun trackAdLoad()

    fun trackImpression()

    fun stopSession()
}
