package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.domain.model.config.TcfMode

internal interface SdkConfigDataSource {
    /**
     * This is read from the saved config on each call, so a newer save applies at once.
     */
    fun getTcfMode(): TcfMode
}

/** The SDK's settings as the saved init config gives them. */
internal class SdkConfigDataSourceImpl(private val cache: RemoteInitConfigCacheDataSource) : SdkConfigDataSource {
    /** Enabled while no saved config names a mode. */
    override fun getTcfMode() = cache.get()?.tcfMode ?: TcfMode.Enabled
}
