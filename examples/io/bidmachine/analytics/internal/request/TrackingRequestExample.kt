/*
 * Hands TrackingRequest a Transport that prints every call and builds its answers from the Bundle
 * it receives, then prints the payload of a request for version 8.2.0. Its compare answer is the
 * message's version compared with 8.0.0, so the printed calls show which messages TrackingRequest
 * goes on to load, request or requestWith. Every answer uses TrackingRequest's own key constants.
 */
package io.bidmachine.analytics.internal.request

import android.os.Bundle
import io.bidmachine.analytics.internal.request.Transport.Batch.Message
import io.bidmachine.analytics.internal.version.Version
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Example (not a test): a caller's Transport, which knows the 8.0.0 message only, and a request for 8.2.0. */
@RunWith(RobolectricTestRunner::class)
class TrackingRequestExample {

    private val transport = object : Transport {
        override fun compare(message: Message, placement: String, type: String): Int {
            // The sign tells the caller whether the message's version is below, equal to or above
            // 8.0.0, in Version.compareTo's order.
            val answer = message.version.compareTo(Version(8, 0, 0))
            println("compare ${message.version} $placement $type -> $answer")
            return answer
        }

        // Answers with ids and a list made from the session id and timestamp it was given.
        private fun answer(call: String, message: Message, type: String, bundle: Bundle) = Bundle().apply {
            // The received bundle is printed as a key-to-value map.
            println("$call ${message.version} $type ${bundle.keySet().associateWith { bundle.get(it) }}")
            val session = bundle.getString(TrackingRequest.idKey)
            putInt(TrackingRequest.statusKey, 0)
            putStringArrayList(TrackingRequest.idsKey, arrayListOf("$session-$type"))
            putStringArrayList(TrackingRequest.listKey, arrayListOf("$call@${bundle.getLong(TrackingRequest.timestampKey)}"))
        }

        override fun load(message: Message, placement: String, type: String, bundle: Bundle) =
            answer("load", message, type, bundle)

        override fun request(message: Message, placement: String, type: String, bundle: Bundle) =
            answer("request", message, type, bundle)

        override fun requestWith(message: Message, placement: String, type: String, request: Bundle?, bundle: Bundle) =
            Bundle().apply {
                // A null request and a missing id list both become an empty list, which leaves the
                // fill list empty; an id "a" becomes "filled:a".
                val ids = request?.getStringArrayList(TrackingRequest.idListKey).orEmpty()
                println("requestWith ${message.version} $type ids=$ids ${bundle.keySet().associateWith { bundle.get(it) }}")
                putStringArrayList(TrackingRequest.fillListKey, ArrayList(ids.map { "filled:$it" }))
            }
    }

    @Test
    fun run() {
        // The request is for placement "interstitial" at version 8.2.0, with session id
        // "session-1" and a fixed timestamp.
        val request = TrackingRequest(transport, "interstitial", Version(8, 2, 0), "session-1", 1_700_000_000_000L)
        println("payload -> ${request.toPayload()}")
    }
}
