/*
 * Fetches the init config with a blocking OkHttp POST run on the IO dispatcher, so callers can
 * suspend from the main thread; the request DTO becomes the JSON body and the reply is wrapped as
 * a response.
 */
package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal interface RemoteDataSource {
    suspend fun fetchRemoteInitConfig(url: String, request: RemoteInitConfigRequest): RemoteInitConfigResponse
}

internal class RemoteDataSourceImpl(private val client: OkHttpClient = OkHttpClient()) : RemoteDataSource {

    /** POSTs the request as JSON; a status other than 2xx throws an [IOException]. */
    override suspend fun fetchRemoteInitConfig(url: String, request: RemoteInitConfigRequest) =
        withContext(Dispatchers.IO) {
            val body = request.toJson().toString().toRequestBody("application/json".toMediaType())
            // execute() blocks this IO thread; use closes the response on every path, including
            // the throw below.
            client.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
                // A body that is not JSON object text throws JSONException.
                RemoteInitConfigResponse(JSONObject(response.body!!.string()))
            }
        }
}
