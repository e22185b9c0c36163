package io.adn.sdk.internal.thirdparty.omsdk

import android.content.Context
import android.view.View
import com.iab.omid.library.audiomob.Omid
import com.iab.omid.library.audiomob.adsession.AdEvents
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.CreativeType
import com.iab.omid.library.audiomob.adsession.Partner
import io.adn.sdk.internal.domain.repository.AdMeasurementController

/**
 * Measures a native ad's media with the OM SDK (activated on first use): one ad session for its view, of the
 * video creative type for the "video" analytics type and native display otherwise.
 * Calls before the session exists or after it stopped do nothing.
 */
internal open class OmAdMeasurementController(
    private val context: Context,
) : AdMeasurementController {
    private var adSession: AdSession? = null
    /**
     * This is protected so a subclass can send loaded with its own properties.
     */
    protected var adEvents: AdEvents? = null

    /** Called with a new session before it starts (media events must be created then). */
    protected open fun onSessionCreated(session: AdSession) = Unit

    override fun createAdSession(adType: String) {
        // Activation happens only when OM isn't active yet; the application context avoids holding
        // an Activity.
        if (!Omid.isActive()) Omid.activate(context.applicationContext)
        val creativeType = if (adType == "video") CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY
        val session = AdSession.createAdSession(creativeType, Partner.createPartner(PARTNER_NAME, PARTNER_VERSION), emptyList())
        // The OM SDK needs ad events, and the subclass's media events, created before the session
        // starts, so both come before adSession is set.
        adEvents = AdEvents.createAdEvents(session)
        onSessionCreated(session)
        adSession = session
    }

    override fun startAdSession(adType: String) {
        adSession?.start()
    }

    override fun registerAdSessionView(view: View) {
        adSession?.registerAdView(view)
    }

    override fun trackAdLoad() {
        adEvents?.loaded()
    }

    override fun trackImpression() {
        adEvents?.impressionOccurred()
    }

    /**
     * Clearing the fields makes every later call do nothing until a new session is created.
     */
    override fun stopSession() {
        adSession?.finish()
        adSession = null
        adEvents = null
    }

    private companion object {
        const val PARTNER_NAME = "Adn"
        const val PARTNER_VERSION = "1.0"
    }
}
