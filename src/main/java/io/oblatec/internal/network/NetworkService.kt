package io.oblatec.internal.network

import io.oblatec.internal.error.AdError
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import retrofit2.Retrofit
import retrofit2.Response
import retrofit2.awaitResponse
import java.io.IOException
import java.util.concurrent.TimeUnit

class NetworkService(private val networkApi: NetworkApi, private val retrofit: Retrofit) {
    /** Posts a bid request; an answer without a body (no fill), an HTTP error or an I/O failure is a failure. */
    suspend fun sendBidRequest(
        headers: Map<String, String>,
        bidRequest: String,
        timeoutMillis: Long
    ): Result2<Response<String>, AdError> {
        // The system property, when set, replaces the built-in address.
        val call = networkApi.sendBidRequest(System.getProperty(BID_URL_PROPERTY, BID_URL), headers, bidRequest)
        // 0 leaves the call without an overall timeout.
        call.timeout().timeout(timeoutMillis, TimeUnit.MILLISECONDS)
        // Only IOException becomes a failure; other exceptions, cancellation included, reach the
        // caller.
        return try {
            val response = call.awaitResponse()
            // A 2xx with a null or empty body is no fill and fails with its code, such as "HTTP
            // 204".
            if (response.isSuccessful && !response.body().isNullOrEmpty()) {
                Success(response)
            } else {
                Failure(AdError.RequestFailed("HTTP ${response.code()}"))
            }
        } catch (e: IOException) {
            // The text is the exception's class name and message.
            Failure(AdError.RequestFailed(e.toString()))
        }
    }

    companion object {
        /** A system property that points bid requests at another address (a test's stand-in server). */
        const val BID_URL_PROPERTY = "io.oblatec.bidUrl"
        private const val BID_URL = "https://bid-server.example/v1/display"
    }
}
