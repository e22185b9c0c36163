/*
 * Persists the init config as its JSON text under one preferences key and parses it back on each
 * read, so each save replaces the one before.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import org.json.JSONObject

internal interface RemoteInitConfigCacheDataSource {
    fun save(response: RemoteInitConfigResponse)

    /** The config saved last, null before the first. */
    fun get(): RemoteInitConfigResponse?
}

/** Keeps the last init config in the SDK's SharedPreferences. */
internal class RemoteInitConfigCacheDataSourceImpl(context: Context) : RemoteInitConfigCacheDataSource {
    private val prefs = context.getSharedPreferences("io.adn.sdk.config", Context.MODE_PRIVATE)

    override fun save(response: RemoteInitConfigResponse) {
        prefs.edit().putString(INIT_CONFIG, response.config.toString()).apply()
    }

    /**
     * Parses a new JSONObject on every call; stored text that is not a valid JSON object throws
     * JSONException.
     */
    override fun get() = prefs.getString(INIT_CONFIG, null)?.let { RemoteInitConfigResponse(JSONObject(it)) }

    private companion object {
        const val INIT_CONFIG = "initConfig"
    }
}
