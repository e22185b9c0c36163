/*
 * STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: one ad session. It measures
 * nothing; it records its partner, creative type and verification scripts, and its start, events and finish in
 * order. It refuses an event before start or after finish, and media events created after start.
 */
package com.iab.omid.library.audiomob.adsession;

import android.view.View;

import com.iab.omid.library.audiomob.Omid;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {

    public final CreativeType creativeType;
    public final Partner partner;
    public final List<VerificationScriptResource> verificationScriptResources;
    /** "sessionStart", each event as its method was called, "sessionFinish". */
    public final List<String> events = new ArrayList<>();

    /** The view last registered as the ad's view. */
    public View adView;

    private boolean started;
    private boolean finished;

    private AdSession(CreativeType creativeType, Partner partner, List<VerificationScriptResource> resources) {
        this.creativeType = creativeType;
        this.partner = partner;
        this.verificationScriptResources = new ArrayList<>(resources);
    }

    public static AdSession createAdSession(CreativeType creativeType, Partner partner,
                                            List<VerificationScriptResource> verificationScriptResources) {
        if (!Omid.isActive())
            throw new IllegalStateException("Method called before OM SDK activation");
        AdSession session = new AdSession(creativeType, partner, verificationScriptResources);
        Omid.sessions.add(session);
        return session;
    }

    public void start() {
        started = true;
        events.add("sessionStart");
    }

    public void finish() {
        finished = true;
        events.add("sessionFinish");
    }

    public void registerAdView(View view) {
        adView = view;
        events.add("registerAdView");
    }

    /** Stand-in only: AdEvents and MediaEvents record their calls here. */
    public void record(String event) {
        if (!started)
            throw new IllegalStateException("AdSession is not started");
        if (finished)
            throw new IllegalStateException("AdSession is finished");
        events.add(event);
    }

    /** Stand-in only: media events must be created before the session starts. */
    public void checkNotStarted() {
        if (started)
            throw new IllegalStateException("AdSession is started");
    }

    @Override
    public String toString() {
        return creativeType + " session, partner " + partner.name + " " + partner.version
                + ", verification " + verificationScriptResources + ", events " + events;
    }
}
