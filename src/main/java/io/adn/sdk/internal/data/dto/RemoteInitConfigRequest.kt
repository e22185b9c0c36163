/*
 * Models the init config request body in two shapes that share six fields; only the consented
 * shape adds OS, device and advertising identifiers, and toJson serialises whichever shape it is.
 */
package io.adn.sdk.internal.data.dto

import org.json.JSONObject

/** The init config request: without consent it carries no device data. */
internal sealed class RemoteInitConfigRequest {
    abstract val bundleId: String
    abstract val sdkContractVersion: String
    abstract val sdkAppVersion: String?
    abstract val platform: String
    /**
     * Sent in both shapes, so the server gets the consent flag even when no device data is
     * included.
     */
    abstract val hasUserConsent: Boolean
    abstract val doNotSell: Boolean

    data class WithoutConsent(
        override val bundleId: String,
        override val sdkContractVersion: String,
        override val sdkAppVersion: String?,
        override val platform: String,
        override val hasUserConsent: Boolean,
        override val doNotSell: Boolean,
    ) : RemoteInitConfigRequest()

    data class WithConsent(
        override val bundleId: String,
        override val sdkContractVersion: String,
        override val sdkAppVersion: String?,
        override val platform: String,
        override val hasUserConsent: Boolean,
        override val doNotSell: Boolean,
        val osVersion: String,
        val manufacturer: String,
        val model: String,
        val advertisingId: String?,
        val appSetId: String?,
    ) : RemoteInitConfigRequest()

    /** The request body; null values are left out. */
    fun toJson(): JSONObject = JSONObject()
        .put("bundleId", bundleId)
        .put("sdkContractVersion", sdkContractVersion)
        .put("sdkAppVersion", sdkAppVersion)
        .put("platform", platform)
        .put("hasUserConsent", hasUserConsent)
        .put("doNotSell", doNotSell)
        .apply {
            /**
             * The receiver check smart-casts to WithConsent to reach the device fields; for
             * WithoutConsent the JSON holds only the six shared keys.
             */
            if (this@RemoteInitConfigRequest is WithConsent) {
                put("osVersion", osVersion)
                put("manufacturer", manufacturer)
                put("model", model)
                // advertisingId and appSetId may be null, and put with a null value leaves the key
                // out, so the server sees them absent rather than as JSON null.
                put("advertisingId", advertisingId)
                put("appSetId", appSetId)
            }
        }
}
