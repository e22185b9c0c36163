package com.evtavio.androidaudiomobplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evtavio.androidaudiomobplugin.om.OpenMeasurement;
import com.evtavio.androidaudiomobplugin.util.TrackingEvent;
import com.iab.omid.library.audiomob.Omid;
import com.iab.omid.library.audiomob.adsession.AdSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Example (not a test): Unity's part, measuring one 30 s audio ad from its Activity as C# does through JNI. */
@RunWith(RobolectricTestRunner.class)
public class OpenMeasurementExample {

    @Test
    public void run() {
        Activity unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenMeasurement om = new OpenMeasurement();
        // start runs before registerVerificationNode because registered nodes go into the next
        // audio session.
        System.out.println("start -> " + om.start(unityActivity, "1.0.0"));
        System.out.println("registerVerificationNode -> " + om.registerVerificationNode(
                "vendor-a", "https://verification.test/omid-validation.js", "campaign=42"));
        // 30 s audio ad, skippable after 5 s, impression reported 500 ms after it is recorded; type 0 = audio
        System.out.println("startMeasurement -> " + om.startMeasurement(30f, 1, 5f, 500, 0));
        System.out.println("recordEvent 0 (impression) -> " + om.recordEvent(0));
        // This advances the paused main looper by the 500 ms delay given to startMeasurement, so
        // the delayed impression runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the ad plays on; the impression goes out
        // Indices 1 to 5 are start, firstQuartile, midpoint, thirdQuartile and finished, in
        // TrackingEvent order.
        for (int event = 1; event <= 5; event++) {
            System.out.println("recordEvent " + event + " (" + TrackingEvent.values()[event] + ") -> " + om.recordEvent(event));
        }
        System.out.println("stopMeasurement -> " + om.stopMeasurement());

        System.out.println("OM stand-in: active " + Omid.isActive());
        // Omid.sessions lists every session made in this run, so both audio and display sessions
        // would show here.
        for (AdSession session : Omid.sessions) {
            System.out.println("OM stand-in: " + session);
        }
    }
}
