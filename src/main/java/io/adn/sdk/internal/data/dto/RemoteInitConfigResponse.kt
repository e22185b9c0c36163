package io.adn.sdk.internal.data.dto

import io.adn.sdk.internal.domain.model.config.TcfMode
import org.json.JSONObject

/** The init config as the remote config server sends it (a JSON object). */
internal class RemoteInitConfigResponse(val config: JSONObject) {
    /** The TCF mode that the config names, null where it names none. */
    val tcfMode: TcfMode?
        get() = TcfMode.entries.firstOrNull { it.name == config.optString("tcfMode") }

    /**
     * Prints as the config's JSON text, the same form the cache stores.
     */
    override fun toString() = config.toString()
}
