package io.bidmachine.analytics.internal.request

import android.os.Bundle
import io.bidmachine.analytics.internal.version.Version

/**
 * What TrackingRequest talks through; its caller hands it in. compare gives 0 when the message
 * serves the placement and type.
 */
interface Transport {

    /**
     * Any value other than 0 means the message does not serve that placement and type.
     */
    fun compare(message: Batch.Message, placement: String, type: String): Int

    fun request(message: Batch.Message, placement: String, type: String, bundle: Bundle): Bundle?

    fun load(message: Batch.Message, placement: String, type: String, bundle: Bundle): Bundle?

    fun requestWith(
        message: Batch.Message,
        placement: String,
        type: String,
        request: Bundle?,
        bundle: Bundle,
    ): Bundle?

    object Batch {
        /** The message shape of one version. */
        data class Message(val version: Version)

        object MessageFactory {
            /**
             * Each call builds a new Message; two built for one version are equal, as Message is a
             * data class.
             */
            fun forVersion(version: Version) = Message(version)
        }
    }
}
