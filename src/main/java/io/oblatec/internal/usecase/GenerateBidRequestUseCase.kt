/*
 * Turns an Input into the JSON text of a bid request, writing one key per Input field in
 * declaration order. invoke returns a Failure holding the JSONException instead of throwing. The
 * caller then hands the returned string to MakeBidRequestUseCase as its bidRequest.
 */
package io.oblatec.internal.usecase

import io.oblatec.internal.metadata.ClientMetadata
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import io.oblatec.internal.session.SessionManager
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.connection.ConnectionType
import io.oblatec.sdk.domain.PlacementId
import org.json.JSONException
import org.json.JSONObject

/** Builds the JSON body of a bid request. */
class GenerateBidRequestUseCase(
    private val personalInfoManager: PersonalInfo,
    private val clientMetadata: ClientMetadata,
    private val sessionManager: SessionManager
) {
    /**
     * Null customTag or mediation fields are left out of the JSON, because JSONObject.put with a
     * null value removes that key.
     */
    data class Input(
        val requestType: AdUnit.RequestType,
        val customTag: String?,
        val placementId: PlacementId,
        val volume: Long,
        val videoMaxDuration: Int,
        val connectionType: ConnectionType,
        val latitude: Double,
        val longitude: Double,
        val deviceScreenWidth: Int,
        val deviceScreenHeight: Int,
        val deviceScreenPpi: Float,
        val mediationName: String?,
        val mediationVersion: String?,
        val adapterVersion: String?
    )

    // JSON refuses non-finite numbers (a NaN coordinate or density): that request is not made.
    operator fun invoke(input: Input): Result2<String, JSONException> =
        try {
            /**
             * Enum fields are sent by name and placementId by its value. The ppi is widened to
             * Double, which can add digits: 440.1f is about 440.1000061 as a double.
             */
            Success(
                JSONObject()
                    .put("requestType", input.requestType.name)
                    .put("customTag", input.customTag)
                    .put("placementId", input.placementId.value)
                    .put("volume", input.volume)
                    .put("videoMaxDuration", input.videoMaxDuration)
                    .put("connectionType", input.connectionType.name)
                    .put("latitude", input.latitude)
                    .put("longitude", input.longitude)
                    .put("deviceScreenWidth", input.deviceScreenWidth)
                    .put("deviceScreenHeight", input.deviceScreenHeight)
                    .put("deviceScreenPpi", input.deviceScreenPpi.toDouble())
                    .put("mediationName", input.mediationName)
                    .put("mediationVersion", input.mediationVersion)
                    .put("adapterVersion", input.adapterVersion)
                    .toString()
            )
        } catch (e: JSONException) {
            // The caller gets the exception itself, and no partial body is returned.
            Failure(e)
        }
}
