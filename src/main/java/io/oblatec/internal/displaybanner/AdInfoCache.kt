/*
 * Fetches one ad through a bid request and keeps the latest result in memory with the time it was
 * loaded, so callers can ask whether it is still fresh and usable. loadAdInfo builds a bid request
 * from the screen metrics and any adapter info stored earlier, sends it, caches the returned vast
 * as an AdInfo, and registers a placement config parsed from the response headers. All state sits
 * in two AtomicReferences, so the methods can be called from different threads without extra
 * locking. setAdapterInformation has to run before loadAdInfo for the mediation fields to be sent,
 * and removeAdInfo empties the cache so both validity checks report false.
 */
package io.oblatec.internal.displaybanner

import android.os.SystemClock
import io.oblatec.internal.bannerconfig.DisplayBannerConfig
import io.oblatec.internal.config.PlacementConfigs
import io.oblatec.internal.error.AdError
import io.oblatec.internal.mediation.AdapterInfo
import io.oblatec.internal.parser.PlacementConfigParser
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import io.oblatec.internal.usecase.GenerateBidRequestUseCase
import io.oblatec.internal.usecase.MakeBidRequestUseCase
import io.oblatec.sdk.AdUnit
import io.oblatec.sdk.advertisement.data.AdInfo
import io.oblatec.sdk.connection.ConnectionType
import io.oblatec.sdk.domain.PlacementId
import java.util.concurrent.atomic.AtomicReference

internal interface AdInfoCache {
    val adInfo: CachedAdInfo?

    fun isCacheValid(): Boolean

    fun isPayloadValid(): Boolean

    suspend fun loadAdInfo(
        placementID: String,
        customTag: String?
    ): Result2<CachedAdInfo, AdError>

    suspend fun removeAdInfo()

    fun setAdapterInformation(info: AdapterInfo)

    /**
     * The timestamp defaults to SystemClock.elapsedRealtime at construction, a monotonic
     * millisecond clock that does not jump when the user changes the wall clock; isCacheValid
     * measures age against it.
     */
    data class CachedAdInfo(val adInfo: AdInfo, val timestamp: Long = SystemClock.elapsedRealtime())

    class AdInfoCacheImpl(
        private val generateBidRequestUseCase: GenerateBidRequestUseCase,
        private val makeBidRequestUseCase: MakeBidRequestUseCase,
        private val placementConfigParser: PlacementConfigParser,
        private val displayBannerConfig: DisplayBannerConfig,
        private val displayMetricsProvider: DisplayMetricsProvider
    ) : AdInfoCache {
        private val adInfoRef = AtomicReference<CachedAdInfo?>(null)
        private val adapterInfo = AtomicReference<AdapterInfo?>(null)

        override val adInfo: CachedAdInfo?
            get() = adInfoRef.get()

        override fun isCacheValid(): Boolean {
            val cachedInfo = adInfoRef.get() ?: return false
            // The TTL is compared in the same milliseconds. Example: cached at 10000, now 14000,
            // TTL 5000 gives 4000 < 5000, so the entry is valid; at 15000 the age equals the TTL
            // and it is invalid.
            return SystemClock.elapsedRealtime() - cachedInfo.timestamp < displayBannerConfig.getTTL()
        }

        override fun isPayloadValid(): Boolean {
            val info = adInfoRef.get()?.adInfo ?: return false
            // The entry is usable only when both strings are non-empty, so a fresh entry with an
            // empty adm still fails this check.
            return info.trackingEventPayload.isNotEmpty() && info.adm.isNotEmpty()
        }

        override suspend fun loadAdInfo(
            placementID: String,
            customTag: String?
        ): Result2<CachedAdInfo, AdError> {
            // Read once, so all three mediation fields come from the same snapshot; they are null
            // if setAdapterInformation has not been called yet.
            val adapterInfoValue = adapterInfo.get()
            val displayMetrics = displayMetricsProvider.getDisplayMetrics()

            val generateBidRequest = generateBidRequestUseCase(
                GenerateBidRequestUseCase.Input(
                    requestType = AdUnit.RequestType.STANDARD,
                    customTag = customTag,
                    placementId = PlacementId(placementID),
                    volume = 0L,
                    videoMaxDuration = 0,
                    connectionType = ConnectionType.DISCONNECTED,
                    latitude = 0.0,
                    longitude = 0.0,
                    deviceScreenWidth = displayMetrics.widthPixels,
                    deviceScreenHeight = displayMetrics.heightPixels,
                    deviceScreenPpi = displayMetrics.density,
                    mediationName = adapterInfoValue?.mediationName,
                    mediationVersion = adapterInfoValue?.mediationVersion,
                    adapterVersion = adapterInfoValue?.adapterVersion
                )
            )

            // Any failure while building the bid request is reported as an unknown ad error.
            if (generateBidRequest !is Success) {
                return Failure(AdError.Unknown())
            }

            val bidRequest = makeBidRequestUseCase(
                MakeBidRequestUseCase.Input(
                    bidRequest = generateBidRequest.value,
                    placementId = PlacementId(placementID),
                    connectionTimeout = 0
                )
            )

            if (bidRequest is Failure) {
                return Failure(bidRequest.error)
            } else {
                // The cache is overwritten before the headers are parsed, so the new ad is kept
                // and Success is returned even when config parsing fails.
                val responseHolder = (bidRequest as Success).value
                val adInfoValue = CachedAdInfo(AdInfo(responseHolder.vast))
                adInfoRef.set(adInfoValue)

                // A failed parse is silently ignored; only a successful config is stored in the
                // shared PlacementConfigs under this placement.
                val config = placementConfigParser.parse(responseHolder.headers)

                if (config is Success) {
                    PlacementConfigs.addPlacementConfig(
                        PlacementId(placementID),
                        config.value
                    )
                }

                return Success(adInfoValue)
            }
        }

        override suspend fun removeAdInfo() {
            // After this, isCacheValid and isPayloadValid return false until the next successful
            // load.
            adInfoRef.set(null)
        }

        override fun setAdapterInformation(info: AdapterInfo) {
            this.adapterInfo.set(info)
        }
    }
}
