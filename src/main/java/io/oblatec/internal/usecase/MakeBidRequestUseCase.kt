/*
 * Adds the app key, bundle id and placement id as headers, then sends the body through
 * NetworkService. On success the response is split into the body text and the headers, which
 * PlacementConfigParser reads.
 */
package io.oblatec.internal.usecase

import io.oblatec.internal.error.AdError
import io.oblatec.internal.network.NetworkService
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import io.oblatec.internal.settings.AppSettings
import io.oblatec.sdk.domain.PlacementId
import okhttp3.Headers

/** Sends a bid request for the app and placement; the answer's body is the ad and its headers the placement config. */
class MakeBidRequestUseCase(
    private val networkService: NetworkService,
    private val appSettings: AppSettings,
    private val bundleId: String
) {
    /**
     * connectionTimeout is NetworkService's overall call timeout in milliseconds.
     */
    data class Input(val bidRequest: String, val placementId: PlacementId, val connectionTimeout: Long)

    class Output(val vast: String, val headers: Headers)

    suspend operator fun invoke(input: Input): Result2<Output, AdError> {
        val headers =
            mapOf(
                "X-App-Key" to appSettings.getAppKey(),
                "X-Bundle-Id" to bundleId,
                "X-Placement-Id" to input.placementId.value
            )
        /**
         * The !! holds because NetworkService returns Success only when the body is present and
         * non-empty. A Failure passes through unchanged.
         */
        return when (val response = networkService.sendBidRequest(headers, input.bidRequest, input.connectionTimeout)) {
            is Success -> Success(Output(response.value.body()!!, response.value.headers()))
            is Failure -> response
        }
    }
}
