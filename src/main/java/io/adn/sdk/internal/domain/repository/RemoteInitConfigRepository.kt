package io.adn.sdk.internal.domain.repository

internal interface RemoteInitConfigRepository {
    /** Fetches the init config from the remote config server and saves it. */
    suspend fun refreshInitConfig()
}
