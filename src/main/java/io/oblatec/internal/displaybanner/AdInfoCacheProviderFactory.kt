package io.oblatec.internal.displaybanner

import io.oblatec.internal.bannerconfig.DisplayBannerConfig
import io.oblatec.internal.parser.PlacementConfigParser
import io.oblatec.internal.usecase.GenerateBidRequestUseCase
import io.oblatec.internal.usecase.MakeBidRequestUseCase

// An abstract class rather than an interface: create hands out the internal AdInfoCache, and an interface can't
// hold an internal member.
abstract class AdInfoCacheProviderFactory {
    /** A new, empty cache for one banner. */
    internal abstract fun create(): AdInfoCache

    class AdInfoCacheProviderFactoryImpl(
        private val generateBidRequestUseCase: GenerateBidRequestUseCase,
        private val makeBidRequestUseCase: MakeBidRequestUseCase,
        private val placementConfigParser: PlacementConfigParser,
        private val displayBannerConfig: DisplayBannerConfig,
        private val displayMetricsProvider: DisplayMetricsProvider
    ) : AdInfoCacheProviderFactory() {
        /**
         * Each call builds a new cache, so each banner gets its own cached ad.
         */
        override fun create(): AdInfoCache =
            AdInfoCache.AdInfoCacheImpl(
                generateBidRequestUseCase,
                makeBidRequestUseCase,
                placementConfigParser,
                displayBannerConfig,
                displayMetricsProvider
            )
    }
}
