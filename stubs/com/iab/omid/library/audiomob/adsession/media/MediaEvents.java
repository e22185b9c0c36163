/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: an ad session's media events. */
package com.iab.omid.library.audiomob.adsession.media;

import com.iab.omid.library.audiomob.adsession.AdSession;

public final class MediaEvents {

    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        adSession.checkNotStarted();
        return new MediaEvents(adSession);
    }

    /**
     * This stub accepts any value, while the OM SDK throws unless the duration is positive and the
     * volume lies between 0 and 1.
     */
    public void start(float duration, float mediaPlayerVolume) {
        adSession.record("start(" + duration + ", " + mediaPlayerVolume + ")");
    }

    public void firstQuartile() {
        adSession.record("firstQuartile");
    }

    public void midpoint() {
        adSession.record("midpoint");
    }

    public void thirdQuartile() {
        adSession.record("thirdQuartile");
    }

    public void complete() {
        adSession.record("complete");
    }

    public void pause() {
        adSession.record("pause");
    }

    public void resume() {
        adSession.record("resume");
    }

    public void skipped() {
        adSession.record("skipped");
    }

    public void volumeChange(float mediaPlayerVolume) {
        adSession.record("volumeChange(" + mediaPlayerVolume + ")");
    }

    public void adUserInteraction(InteractionType interactionType) {
        adSession.record("adUserInteraction(" + interactionType + ")");
    }
}
