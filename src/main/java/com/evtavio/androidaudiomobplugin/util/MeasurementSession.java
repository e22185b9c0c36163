/*
 * Holds one OM ad session with its AdEvents and, for the audio type only, its MediaEvents, and
 * maps each TrackingEvent to the matching SDK call. The expected order is construction,
 * startAdSession, adEventsLoaded, any number of recordEvent calls, then finishAdSession. Every
 * media event depends on the audio type, because other types leave mediaEvents null.
 */
package com.evtavio.androidaudiomobplugin.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iab.omid.library.audiomob.adsession.AdEvents;
import com.iab.omid.library.audiomob.adsession.AdSession;
import com.iab.omid.library.audiomob.adsession.media.InteractionType;
import com.iab.omid.library.audiomob.adsession.media.MediaEvents;
import com.iab.omid.library.audiomob.adsession.media.VastProperties;

public class MeasurementSession {

    private final MediaEvents mediaEvents;
    private final AdEvents adEvents;
    private final float adDuration;
    private final AdSession adSession;
    /**
     * Delay in milliseconds between an impression event and its report to the SDK.
     */
    private final int impressionDelay;

    public MeasurementSession(AdSession adSession, float adDuration, int impressionDelayMS, int type) {
        this.adSession = adSession;
        this.adDuration = adDuration;
        this.impressionDelay = impressionDelayMS;

        // MediaEvents is created here, before startAdSession, because the OM SDK only accepts
        // media event registration before the session starts.
        if (type == VerificationType.audio.ordinal())
            mediaEvents = MediaEvents.createMediaEvents(adSession);
        else
            mediaEvents = null;

        adEvents = AdEvents.createAdEvents(adSession);
    }

    public void startAdSession() {
        adSession.start();
    }

    public void finishAdSession() {
        adSession.finish();
    }

    public void adEventsLoaded(VastProperties vastProperties) {
        adEvents.loaded(vastProperties);
    }

    public void recordEvent(TrackingEvent e) throws Exception {
        switch(e) {
            case impression:
                // The impression is posted to the main looper after impressionDelay; with 1000 it
                // is reported one second later. A failure at that point is only logged, since the
                // caller has already returned.
                new Handler(Looper.getMainLooper())
                        .postDelayed(() -> {
                            try {
                                adEvents.impressionOccurred();
                            } catch(Exception e1) {
                                Log.i("Evtavio", "Open Measurement failed to record event (impression): " + e1.getMessage());
                            }
                         }, impressionDelay);
                break;
            case start:
                if(adDuration <= 0)
                    throw new Exception("Invalid ad duration: " + adDuration);
                // Reports the stored duration at full volume (1.0), and only when the duration is
                // positive.
                mediaEvents.start(adDuration, 1.0f);
                break;
            case firstQuartile:
                mediaEvents.firstQuartile();
                break;
            case midpoint:
                mediaEvents.midpoint();
                break;
            case thirdQuartile:
                mediaEvents.thirdQuartile();
                break;
            case finished:
                mediaEvents.complete();
                break;
            case paused:
                mediaEvents.pause();
                break;
            case resumed:
                mediaEvents.resume();
                break;
            case skipped:
                mediaEvents.skipped();
                break;
            case click:
                mediaEvents.adUserInteraction(InteractionType.CLICK);
                break;
            // Any TrackingEvent constant without a case above throws to the caller.
            default:
                throw new Exception("Invalid tracking event: " + e);
        }
    }

}
