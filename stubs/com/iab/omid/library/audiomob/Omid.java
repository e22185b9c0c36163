/*
 * STAND-IN (stubs/): the OM SDK partner build com.iab.omid.library.audiomob, which is not served. Not part of the
 * app. It measures nothing; it keeps what the app did (activation, each ad session with its record) so that a run
 * can be read back.
 */
package com.iab.omid.library.audiomob;

import android.content.Context;

import com.iab.omid.library.audiomob.adsession.AdSession;

import java.util.ArrayList;
import java.util.List;

public final class Omid {

    /** Every ad session created, in order (stand-in record). */
    public static final List<AdSession> sessions = new ArrayList<>();

    private static boolean active;

    private Omid() {
    }

    /**
     * Ignores the context; the OM SDK throws on null.
     */
    public static void activate(Context context) {
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    /** Stand-in only: forgets the activation and the sessions, so that a run starts clean. */
    public static void reset() {
        active = false;
        sessions.clear();
    }
}
