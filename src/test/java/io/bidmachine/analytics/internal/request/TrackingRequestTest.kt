/*
 * Tests how TrackingRequest builds a Payload of two parts, init_start and init_sdk, by querying a
 * fake Transport. The fake logs every call as "call version type" in calls and keeps each received
 * bundle in sent. It answers with a status and id lists, so tests can check which versions were
 * compared, which steps ran and which keys were sent. 7.1.0 sends a timestamp and 7.0.0 does not,
 * 8.0.0 skips the request step, and 8.2.0 falls back to lower versions.
 */
package io.bidmachine.analytics.internal.request

import android.os.Bundle
import io.bidmachine.analytics.internal.request.Payload.PayloadPart
import io.bidmachine.analytics.internal.request.Transport.Batch.Message
import io.bidmachine.analytics.internal.version.Version
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingRequestTest {
    private val calls = mutableListOf<String>()
    private val sent = mutableMapOf<String, Bundle>()
    /**
     * The empty part expected for a type that never matched or got a nonzero status.
     */
    private val none = PayloadPart()

    /**
     * status fills status_rsp in every answer, ids decides whether id_list_b is added, and match
     * picks which version and type pairs compare equal.
     */
    private fun transport(status: Int = 0, ids: Boolean = true, match: (String, String) -> Boolean = { _, _ -> true }) =
        object : Transport {
            override fun compare(message: Message, placement: String, type: String): Int {
                calls += "compare ${message.version} $type"
                // Returns 0 for a match, and only for placement home; otherwise 1.
                return if (placement == "home" && match("${message.version}", type)) 0 else 1
            }

            // Records the call and its bundle, then replies with status_rsp, an optional id_list_b
            // from the given ids, and an id_list named after the call and type. The expected
            // PayloadPart lists come from these names.
            fun answer(call: String, m: Message, type: String, bundle: Bundle, vararg id: String) = Bundle().apply {
                calls += "$call ${m.version} $type"
                sent["$call $type"] = bundle
                putInt("status_rsp", status)
                if (ids) putStringArrayList("id_list_b", arrayListOf(*id))
                putStringArrayList("id_list", arrayListOf("$call-$type"))
            }

            override fun load(message: Message, placement: String, type: String, bundle: Bundle) =
                answer("load", message, type, bundle, "a", "b")

            override fun request(message: Message, placement: String, type: String, bundle: Bundle) =
                answer("request", message, type, bundle, "b", "c")

            override fun requestWith(message: Message, placement: String, type: String, request: Bundle?, bundle: Bundle) =
                answer("fill", message, type, bundle).apply {
                    // Echoes the request bundle's isn_list back as id_fill_list; the !! assumes a
                    // request bundle is always passed.
                    putStringArrayList("id_fill_list", request!!.getStringArrayList("isn_list"))
                }
        }

    /**
     * Every request uses placement home, s1 and timestamp 42; v gives major, minor and patch.
     */
    private fun request(t: Transport, vararg v: Int) = TrackingRequest(t, "home", Version(v[0], v[1], v[2]), "s1", 42L)

    /**
     * Expected part: the load ids, the request ids unless fill is false, and ext. The default ext
     * a, b, c is load's a, b merged with request's b, c without the repeat.
     */
    private fun part(t: String, fill: Boolean = true, ext: List<String> = listOf("a", "b", "c")) =
        PayloadPart(listOf("load-$t"), if (fill) listOf("request-$t") else emptyList(), ext)

    @Test
    fun buildsBothPartsWithTimestampFrom710() {
        assertEquals(Payload("7.1.0", part("init_start"), part("init_sdk")), request(transport(), 7, 1, 0).toPayload())
        // The timestamp is the 42 given to the constructor.
        assertEquals(42L, sent["load init_start"]!!.get("timestamp"))
        assertEquals(setOf("timestamp", "init_manual_n", "init_manual"), sent["request init_sdk"]!!.keySet())
        // fill sends the same keys as request plus type.
        assertEquals(setOf("timestamp", "init_manual_n", "type", "init_manual"), sent["fill init_sdk"]!!.keySet())
    }

    @Test
    fun below710HasNoTimestampAndTriesOnlyItsOwnMessage() {
        val p = request(transport { _, t -> t == "init_sdk" }, 7, 0, 0).toPayload()
        assertEquals(Payload("7.0.0", none, part("init_sdk")), p)
        // At 7.0.0 each type is compared once, with no fallback.
        assertEquals(listOf("compare 7.0.0 init_start", "compare 7.0.0 init_sdk"), calls.take(2))
        assertEquals(listOf(false, false), listOf("load", "fill").map { sent["$it init_sdk"]!!.containsKey("timestamp") })
    }

    @Test
    fun from800NoRequestAndVersionKeys() {
        // With no request step, the request ids are empty and ext holds only load's a, b.
        assertEquals(part("init_sdk", false, listOf("a", "b")), request(transport(), 8, 0, 0).toPayload().secondary)
        val fill = sent["fill init_start"]!!
        assertEquals(listOf("init_start"), fill.getStringArrayList("pr_ids"))
        // fill carries isn_token and secondary_flag, but no sec_ids when the first version
        // matched.
        assertEquals(listOf(true, true, false), listOf("isn_token", "secondary_flag", "sec_ids").map(fill::containsKey))
    }

    @Test
    fun from810FallsBackToAtMostTwoLowerVersions() {
        // The compare fails at 8.2.0 and matches at 8.1.0 for init_start only; init_sdk never
        // matches.
        val p = request(transport { v, t -> t == "init_start" && v != "8.2.0" }, 8, 2, 0).toPayload()
        assertEquals(Payload("8.2.0", part("init_start", false, listOf("a", "b")), none), p)
        assertEquals(listOf("compare 8.2.0 init_start", "compare 8.1.0 init_start", "load 8.1.0 init_start"), calls.take(3))
        // Skips the three calls above plus fill. init_sdk is tried at 8.2.0, 8.1.0 and 8.0.0 and
        // then given up, which is the asked version plus two lower ones.
        assertEquals(listOf("8.2.0", "8.1.0", "8.0.0").map { "compare $it init_sdk" }, calls.drop(4))
        // sec_ids appears when the match came from a fallback version.
        assertEquals(listOf("init_start"), sent["fill init_start"]!!.getStringArrayList("sec_ids"))
    }

    @Test
    fun nonzeroStatusOrNoIdsMeansNoFill() {
        // A nonzero status empties both parts and leads to no fill call.
        assertEquals(Payload("7.1.0", none, none), request(transport(status = 1), 7, 1, 0).toPayload())
        // Without id_list_b, ext is empty while the load and request ids remain.
        assertEquals(part("init_sdk", ext = emptyList()), request(transport(ids = false), 7, 1, 0).toPayload().secondary)
        assertEquals(0, calls.count { it.startsWith("fill") })
    }

    @Test
    fun eachPartIsResolvedOnce() {
        val r = request(transport { _, t -> t == "init_start" }, 8, 2, 0)
        r.toPayload()
        r.toPayload()
        // init_start matches at 8.2.0 with one compare, and init_sdk takes three. The second
        // toPayload is expected to compare nothing, so the total stays 4.
        assertEquals(4, calls.count { it.startsWith("compare") })
    }

    @Test
    fun lowerVersion() {
        // Expected mapping: 5.0.0 has no lower version, 9.9.0 drops to 9.0.0, and 8.1.5 drops to
        // 8.1.0.
        assertEquals(null, TrackingRequest.lowerVersion(Version(5, 0, 0)))
        assertEquals(Version(9, 0, 0), TrackingRequest.lowerVersion(Version(9, 9, 0)))
        assertEquals(Version(8, 1, 0), TrackingRequest.lowerVersion(Version(8, 1, 5)))
    }
}
