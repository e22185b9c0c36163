/*
 * Bridges calls from a Unity-hosted Android activity to the Open Measurement SDK. Each public
 * method checks cheaply on the calling thread, posts the real work to the activity's UI thread,
 * and reports only whether the post happened, not whether the work succeeded. start must complete
 * first: it activates Omid and stores the activity, application context and version that later
 * calls read. Verification nodes gather until startMeasurement hands a copy to a new
 * MeasurementSession. recordEvent forwards events to that session, and stopMeasurement finishes it
 * and drops it. Failures are logged under TAG and never thrown to the caller.
 */
package com.evtavio.androidaudiomobplugin.om;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtavio.androidaudiomobplugin.util.AdFormat;
import com.evtavio.androidaudiomobplugin.util.AdSessionFactory;
import com.evtavio.androidaudiomobplugin.util.MeasurementSession;
import com.evtavio.androidaudiomobplugin.util.TrackingEvent;
import com.evtavio.androidaudiomobplugin.util.VerificationNode;
import com.evtavio.androidaudiomobplugin.util.VerificationType;
import com.iab.omid.library.audiomob.Omid;
import com.iab.omid.library.audiomob.adsession.AdSession;
import com.iab.omid.library.audiomob.adsession.media.Position;
import com.iab.omid.library.audiomob.adsession.media.VastProperties;

import java.util.ArrayList;

public class OpenMeasurement {

    public static final String TAG = "Evtavio";
    public static final String PARTNER_NAME = "Evtavio";

    private Context applicationContext;
    private String evtavioVersion;
    private Activity unityPlayerActivity;
    private MeasurementSession measurementSession;

    /**
     * Set to true only on the UI thread, once Omid reports active, but it is read on the calling
     * thread by start and by the CheckStarted calls.
     */
    private boolean isStarted;
    /**
     * Nodes registered for the next ad; startMeasurement copies them and stopMeasurement clears
     * them.
     */
    private final ArrayList<VerificationNode> verificationNodes;

    public OpenMeasurement() {
        isStarted = false;
        verificationNodes = new ArrayList<>();
    }

    /**
     * Returns true when already started or when the start was posted, so true does not mean
     * activation succeeded; executeStart can still fail and only log. A non-Activity context
     * returns false.
     */
    public boolean start(Context context, String version) {
        try {
            if(isStarted)
                return true;

            // The context must be an Activity because its UI thread runs the activation and it
            // becomes unityPlayerActivity.
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                activity.runOnUiThread(() -> executeStart(context, version));
                return true;
            }

            throw new Exception("context is not an Activity type.");
        } catch(Exception e) {
            Log.i(TAG,
                    "Open Measurement start runnable failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * Works only after executeStart has run, since that is where unityPlayerActivity is assigned.
     * Duplicate nodes are not filtered.
     */
    public boolean registerVerificationNode(String vendorKey, String javaScriptResourceURL, String verificationParameters) {
        try {
            CheckStarted();

            if(unityPlayerActivity == null) {
                throw new Exception("unityPlayerActivity is null.");
            }

            verificationNodes.add(new VerificationNode(vendorKey, javaScriptResourceURL, verificationParameters));
            return true;
        } catch(Exception e) {
            Log.i(TAG, "Open Measurement registering verification node failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * executeStartMeasurement repeats these checks and adds the activity liveness check, because
     * state can change before the posted work runs.
     */
    public boolean startMeasurement(float duration, int offsetSkippable, float skipOffset, int polling, int type) {
        try {
            CheckStarted();

            if(unityPlayerActivity == null) {
                throw new Exception("unityPlayerActivity is null.");
            }

            // The nodes are copied on the calling thread, where they are registered and cleared.
            ArrayList<VerificationNode> nodes = new ArrayList<>(verificationNodes);
            unityPlayerActivity.runOnUiThread(() -> executeStartMeasurement(duration, offsetSkippable, skipOffset, polling, type, nodes));

            return true;
        } catch(Exception e) {
            Log.i(TAG,
                    "Open Measurement start measurement runnable failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * There is no CheckStarted here. eventType is a TrackingEvent ordinal, and an out-of-range
     * value fails on the UI thread, where it is only logged.
     */
    public boolean recordEvent(int eventType) {
        try {
            if(unityPlayerActivity == null) {
                throw new Exception("unityPlayerActivity is null.");
            }

            unityPlayerActivity.runOnUiThread(() -> executeRecordEvent(eventType));
            return true;
        } catch(Exception e) {
            Log.i(TAG,
                    "Open Measurement record event runnable failed: " + e.getMessage());
        }

        return false;
    }

    public boolean stopMeasurement() {
        try {
            if(unityPlayerActivity == null) {
                throw new Exception("unityPlayerActivity is null.");
            }

            // Nodes are cleared at once on the calling thread, before the session finishes on the
            // UI thread, so nodes registered for the next ad are not lost; a posted start
            // measurement keeps its own copy.
            verificationNodes.clear();
            unityPlayerActivity.runOnUiThread(this::executeStopMeasurement);
            return true;
        } catch(Exception e) {
            Log.i(TAG,
                    "Open Measurement stop measurement runnable failed: " + e.getMessage());
        }

        return false;
    }

    /**
     * The isStarted check is repeated because two start calls can both post before either runs;
     * the second one then logs "Already started.".
     */
    private void executeStart(Context context, String version) {
        try {
            if (isStarted)
                throw new Exception("Already started.");

            if(version == null)
                throw new Exception("Version is null.");

            if(version.isEmpty())
                throw new Exception("Version is empty.");

            // Assigned before the liveness check so the check inspects this activity. If the check
            // fails, the field stays set while isStarted stays false.
            unityPlayerActivity = (Activity)context;
            CheckUnityPlayerActivity(context);

            applicationContext = unityPlayerActivity.getApplicationContext();
            evtavioVersion = version;

            // Activated with the application context rather than the activity, so the SDK does not
            // hold the activity itself.
            Omid.activate(applicationContext);
            if (Omid.isActive()) {
                isStarted = true;
                Log.i(TAG,
                        "Open Measurement started (SDK: " + version + ").");
            } else {
                throw new Exception("Omid didn't activate.");
            }

        } catch(Exception e) {
            String msg = "OM SDK failed to activate: " + e.getMessage();
            Log.i(TAG, "Open Measurement failed to start: " + msg);
        }
    }

    /**
     * Only the audio type gets a native session carrying the copied nodes and the activity; any
     * other type gets a web display session without nodes.
     */
    private void executeStartMeasurement(float duration, int offsetSkippable, float skipOffset, int polling, int type, ArrayList<VerificationNode> nodes) {
        try {
            CheckStarted();

            if(unityPlayerActivity == null) {
                throw new Exception("unityPlayerActivity is null.");
            }

            CheckUnityPlayerActivity(unityPlayerActivity);

            // Only zero is rejected here. A negative duration passes, and the start event rejects
            // any duration at or below zero later.
            if(duration == 0) {
                throw new Exception(String.format("duration is invalid: %s.", duration));
            }

            AdSession session;
            if(type == VerificationType.audio.ordinal())
                session = AdSessionFactory.getNativeAdSession(
                    applicationContext,
                    null,
                    nodes,
                    evtavioVersion,
                    unityPlayerActivity);
            else
                session = AdSessionFactory.getWebDisplayAdSession(null, evtavioVersion);

            // polling becomes the delay, in milliseconds, before the impression is reported.
            measurementSession = new MeasurementSession(session, duration, polling, type);

            measurementSession.startAdSession();

            // offsetSkippable is read as an AdFormat ordinal. An out-of-range value throws here,
            // after the session has already started, and the exception is caught and logged below.
            AdFormat adFormat = AdFormat.values()[offsetSkippable];
            VastProperties vastProperties;
            // A skip offset beyond the ad's duration means the ad can't be skipped
            if(skipOffset > duration) {
                // For example, with a duration of 30, a skip offset of 31 gives non-skippable
                // properties, while 5 or 30 give skippable properties with that offset.
                vastProperties = VastProperties.createVastPropertiesForNonSkippableMedia(
                        true,
                        Position.STANDALONE);
            } else {
                vastProperties = VastProperties.createVastPropertiesForSkippableMedia(
                        skipOffset,
                        true,
                        Position.STANDALONE);
            }

            // Sent only after startAdSession, as the OM SDK requires the session to be started
            // before ad events.
            measurementSession.adEventsLoaded(vastProperties);

            Log.i(TAG, "Open Measurement ad session started.");
        } catch(Exception e) {
            String msg = e.getMessage();
            Log.i(TAG, "Open Measurement failed to start measuring ad session: " + msg);
        }
    }

    private void executeRecordEvent(int eventType){
        try {
            CheckStarted();

            CheckValidSession();

            // An out-of-range ordinal throws ArrayIndexOutOfBoundsException, which is caught and
            // logged with the raw eventType.
            TrackingEvent e = TrackingEvent.values()[eventType];
            measurementSession.recordEvent(e);
            Log.i(TAG, "Open Measurement " + e + " event recorded.");
        }  catch(Exception ex) {
            String msg = ex.getMessage();
            Log.i(TAG, "Open Measurement failed to record event (" +eventType + "): " + msg);
        }
    }

    private void executeStopMeasurement() {
        try {
            CheckStarted();

            CheckValidSession();

            measurementSession.finishAdSession();
            // Cleared so later recordEvent or stopMeasurement calls fail CheckValidSession until
            // the next startMeasurement.
            measurementSession = null;

            Log.i(TAG, "Open Measurement ad session finished.");
        } catch(Exception e) {
            String msg = e.getMessage();
            Log.i(TAG, "Open Measurement failed to finish ad session: " + msg);
        }
    }

    /**
     * Checks the unityPlayerActivity field, not the argument; the argument only gates the check,
     * so a non-Activity context passes without any check.
     */
    private void CheckUnityPlayerActivity(Context context) throws Exception
    {
        if (context instanceof Activity) {
            if (unityPlayerActivity == null) {
                throw new Exception("UnityPlayer activity is null.");
            }
            if(unityPlayerActivity.isDestroyed()) {
                throw new Exception("UnityPlayer activity is destroyed.");
            }
            if(unityPlayerActivity.isFinishing()) {
                throw new Exception("UnityPlayer activity is finishing.");
            }
        }
    }

    /**
     * Both the local flag and the SDK's own state must hold, since Omid can be inactive even after
     * a successful start.
     */
    private void CheckStarted() throws Exception {
        if(!isStarted) {
            throw new Exception("Not started.");
        }

        if (!Omid.isActive()) {
            throw new Exception("Omid is not active.");
        }
    }

    private void CheckValidSession() throws Exception {
        if(measurementSession == null) {
            throw new Exception("No active Ad Session found.");
        }
    }
}
