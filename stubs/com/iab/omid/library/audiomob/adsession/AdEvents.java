/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: an ad session's ad events. */
package com.iab.omid.library.audiomob.adsession;

import com.iab.omid.library.audiomob.adsession.media.VastProperties;

/**
 * Unlike the OM SDK, which throws on a second AdEvents for one session, this stub allows any
 * number.
 */
public final class AdEvents {

    private final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void loaded() {
        adSession.record("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        adSession.record("loaded(" + vastProperties + ")");
    }

    public void impressionOccurred() {
        adSession.record("impression");
    }
}
