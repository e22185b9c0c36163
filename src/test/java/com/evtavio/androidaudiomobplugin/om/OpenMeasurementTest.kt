/*
 * Tests a wrapper over Open Measurement that activates the SDK for an Activity, registers
 * verification scripts, builds an ad session per creative type and records playback events.
 * Omid.reset, Omid.sessions and their event strings expose what each step did, and reset runs
 * before every test so that sessions do not carry over. Calls follow an order: start, optional
 * verification nodes, startMeasurement, recordEvent, then stopMeasurement. A call made before its
 * step only logs or returns false.
 */
package com.evtavio.androidaudiomobplugin.om

import android.app.Activity
import android.os.Looper
import com.iab.omid.library.audiomob.Omid
import com.iab.omid.library.audiomob.adsession.CreativeType
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OpenMeasurementTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val om = OpenMeasurement()

    @Before
    fun reset() = Omid.reset()

    /**
     * This is the latest message logged under the wrapper's tag, and some failures show only here.
     */
    private fun lastLog() = ShadowLog.getLogsForTag(OpenMeasurement.TAG).last().msg
    private fun events() = Omid.sessions.last().events

    @Test
    fun startActivatesOnlyForAnActivityAndAVersion() {
        // An Application context is refused, so activation needs an Activity.
        assertFalse(om.start(activity.application, "1.0"))
        // A null or empty version returns true but only logs, leaving the SDK inactive.
        assertTrue(om.start(activity, null))
        assertTrue(lastLog().endsWith("Version is null."))
        assertTrue(om.start(activity, ""))
        assertTrue(lastLog().endsWith("Version is empty."))
        assertFalse(Omid.isActive())
        // Verification nodes are rejected until activation succeeds.
        assertFalse(om.registerVerificationNode("v", "https://v.test/v.js", "p"))

        assertTrue(om.start(activity, "1.0"))
        assertTrue(Omid.isActive())
        assertTrue(om.registerVerificationNode("v", "https://v.test/v.js", "p"))
    }

    @Test
    fun startMeasurementBuildsTheSessionForTheType() {
        assertFalse(om.registerVerificationNode("v", "https://v.test/v.js", "p"))
        om.start(activity, "1.0")
        om.registerVerificationNode("v", "https://v.test/v.js", "p")

        // Type 1 builds an audio session, and a 5 s skip offset inside a 30 s duration makes it
        // skippable.
        assertTrue(om.startMeasurement(30f, 1, 5f, 0, 0))
        val audio = Omid.sessions.last()
        assertEquals(CreativeType.AUDIO, audio.creativeType)
        assertEquals("Evtavio 1.0", audio.partner.name + " " + audio.partner.version)
        assertEquals("[v https://v.test/v.js (p)]", audio.verificationScriptResources.toString())
        assertEquals(listOf("sessionStart", "loaded(skippable after 5.0, autoPlay true, STANDALONE)"), audio.events)

        // Type 0 gives HTML display, a 31 s skip offset beyond 30 s gives a non-skippable load,
        // and a last argument of 1 leaves out the registered script.
        om.startMeasurement(30f, 0, 31f, 0, 1)
        assertEquals(CreativeType.HTML_DISPLAY, Omid.sessions.last().creativeType)
        assertTrue(Omid.sessions.last().verificationScriptResources.isEmpty())
        assertEquals("loaded(nonSkippable, autoPlay true, STANDALONE)", events()[1])

        // A zero duration is refused before any session is made, so the count stays at 2.
        om.startMeasurement(0f, 0, 5f, 0, 0)
        assertEquals(2, Omid.sessions.size)
        assertTrue(lastLog().endsWith("duration is invalid: 0.0."))

        // Type 2 is out of range, so the session starts but no loaded event follows.
        om.startMeasurement(30f, 2, 5f, 0, 0)
        assertEquals(listOf("sessionStart"), events())
        assertTrue(lastLog().contains("out of bounds"))
    }

    @Test
    fun recordEventReportsEachEventInOrder() {
        // Before start, recording returns false; after start but with no session, it only logs.
        assertFalse(om.recordEvent(0))
        om.start(activity, "1.0")
        om.recordEvent(1)
        assertTrue(lastLog().endsWith("No active Ad Session found."))

        // A fourth argument of 250 delays the impression, so it appears only after the main looper
        // advances 250 ms.
        om.startMeasurement(30f, 0, 5f, 250, 0)
        om.recordEvent(0)
        assertFalse(events().contains("impression"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        // Indices 1 to 9 map in order to start, the three quartiles, complete, pause, resume,
        // skipped and click, while 10 is unknown and logged with its value.
        for (i in 1..9) om.recordEvent(i)
        om.recordEvent(10)
        assertTrue(lastLog().contains("(10)"))
        // drop(2) skips sessionStart and loaded, and start carries the 30 s duration and volume
        // 1.0.
        assertEquals(listOf("impression", "start(30.0, 1.0)", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "pause", "resume", "skipped", "adUserInteraction(CLICK)"), events().drop(2))

        // With a duration of -1, the start event is refused and logged with that value.
        om.startMeasurement(-1f, 0, 5f, 0, 0)
        om.recordEvent(1)
        assertTrue(lastLog().endsWith("Invalid ad duration: -1.0"))
    }

    @Test
    fun stopFinishesTheSessionAndClearsTheNodes() {
        om.start(activity, "1.0")
        om.registerVerificationNode("v", "https://v.test/v.js", "p")
        om.startMeasurement(30f, 0, 5f, 100, 0)
        om.recordEvent(0)
        // Stopping adds sessionFinish at once, but the finished log comes only after the main
        // looper advances.
        assertTrue(om.stopMeasurement())
        assertEquals("sessionFinish", events().last())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(lastLog().endsWith("AdSession is finished"))

        // A second stop finds no session, and nodes registered before the first stop are gone from
        // the next session.
        om.stopMeasurement()
        assertTrue(lastLog().endsWith("No active Ad Session found."))
        om.startMeasurement(30f, 0, 5f, 0, 0)
        assertTrue(Omid.sessions.last().verificationScriptResources.isEmpty())
    }
}
