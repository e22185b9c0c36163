package io.oblatec.internal.config

/** The SDK's configuration, handed in by the caller of DisplayBannerFactory.createDefault. */
interface ConfigManager {
    /**
     * In milliseconds, as DisplayBannerConfig.getTTL reports it.
     */
    fun getDisplayBannerTTL(): Long
}
