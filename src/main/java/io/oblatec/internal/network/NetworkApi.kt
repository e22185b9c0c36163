/*
 * Retrofit interface for the bid endpoint; @Url gives the full address on each call instead of a
 * base URL.
 */
package io.oblatec.internal.network

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface NetworkApi {
    @POST
    fun sendBidRequest(@Url url: String, @HeaderMap headers: Map<String, String>, @Body bidRequest: String): Call<String>
}
