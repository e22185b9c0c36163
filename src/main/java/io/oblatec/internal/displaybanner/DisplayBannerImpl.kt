/*
 * Carries out the DisplayBanner contract by delegating to injected parts: the listener lives in
 * DisplayListenerStore, ads come from AdInfoCache, and markup goes to DisplayBannerView. load and
 * destroy each launch a coroutine on the given scope, so both return at once and their effects
 * happen later on that scope's dispatcher. The app reaches the ad only through view and listener.
 */
package io.oblatec.internal.displaybanner

import io.oblatec.internal.bannerconfig.DisplayBannerConfig
import io.oblatec.internal.common.DisplayEvents
import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.mapping.DisplayBannerTrackingMapper
import io.oblatec.internal.mediation.AdapterInfo
import io.oblatec.internal.network.NetworkChecker
import io.oblatec.internal.omtracking.OmSdkTracker
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Success
import io.oblatec.internal.session.SessionManager
import io.oblatec.internal.state.DisplayBannerStateMapper
import io.oblatec.internal.viewability.ViewabilityTracker
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import io.oblatec.sdk.displaybanner.listener.DisplayListenerStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * placementID is the key that each fresh load passes to adInfoCache.loadAdInfo.
 */
internal class DisplayBannerImpl(
    private val displayBannerConfig: DisplayBannerConfig,
    private val displayBannerView: DisplayBannerView,
    private val urlLauncher: UrlLauncher,
    private val activityProvider: ActivityProvider,
    val adInfoCache: AdInfoCache,
    private val displayAdUnitStateProvider: DisplayBannerAdUnitStateProvider,
    private val placementID: String,
    private val coroutineScope: CoroutineScope,
    private val displayListenerStore: DisplayListenerStore,
    private val omSdkTracker: OmSdkTracker,
    private val logger: Logger,
    private val networkChecker: NetworkChecker,
    private val stateMapper: DisplayBannerStateMapper,
    private val displayEventListener: DisplayEvents.DisplayEventListener,
    private val viewabilityTracker: ViewabilityTracker,
    private val eventTracker: EventTracker,
    private val applicationStateProvider: ApplicationStateProvider,
    private val displayBannerTrackingMapper: DisplayBannerTrackingMapper,
    private val configManager: ConfigManager,
    private val sessionManager: SessionManager,
    private val personalInfo: PersonalInfo
) : DisplayBanner {
    override val view: DisplayBannerView
        get() = displayBannerView

    /**
     * Reads and writes go straight to the store, so a listener set after load starts still gets
     * that load's callback, because the coroutine looks it up only when the result is ready.
     */
    override var listener: DisplayListener?
        get() = displayListenerStore.listener
        set(value) {
            displayListenerStore.listener = value
        }

    // The cached ad is shown again while it is fresh and complete; otherwise a new one is fetched.
    override fun load(customTag: String?) {
        // Two load calls in a row launch two coroutines; neither cancels the other, and each shows
        // its own result.
        coroutineScope.launch {
            // Read once, so the same snapshot is both checked and shown.
            val cached = adInfoCache.adInfo
            // A cached ad that fails either check leads to a new fetch through loadAdInfo.
            val result =
                if (cached != null && adInfoCache.isCacheValid() && adInfoCache.isPayloadValid()) {
                    // Wrapping the cached value in Success lets both paths share the when below.
                    Success(cached)
                } else {
                    // customTag goes only into a fresh request; a cached ad is shown whatever tag
                    // this call carries.
                    adInfoCache.loadAdInfo(placementID, customTag)
                }
            when (result) {
                is Success -> {
                    // The markup is handed to the WebView before the listener hears onLoaded.
                    displayBannerView.showMarkup(result.value.adInfo.adm)
                    // With no listener set, the outcome is dropped; the same holds for onFailed.
                    displayListenerStore.listener?.onLoaded()
                }
                is Failure -> displayListenerStore.listener?.onFailed(result.error)
            }
        }
    }

    /**
     * Forwards to the cache; the banner keeps no copy of its own.
     */
    override fun setAdapterInformation(info: AdapterInfo) = adInfoCache.setAdapterInformation(info)

    override fun destroy() {
        // Removal runs as a coroutine, so the cache may still hold the ad when destroy returns.
        coroutineScope.launch { adInfoCache.removeAdInfo() }
    }
}
