package io.oblatec.internal.bannerconfig

import io.oblatec.internal.config.ConfigManager

interface DisplayBannerConfig {
    /** How long, in milliseconds, a fetched banner ad may be shown again without a new bid request. */
    fun getTTL(): Long

    class DisplayBannerConfigImpl(private val configManager: ConfigManager) : DisplayBannerConfig {
        /**
         * Asks configManager on every call rather than keeping the first value.
         */
        override fun getTTL(): Long = configManager.getDisplayBannerTTL()
    }
}
