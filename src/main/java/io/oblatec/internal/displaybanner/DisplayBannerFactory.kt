/*
 * Builds DisplayBanner instances from a graph of collaborators. createDefault wires that graph
 * once from app-level services: banner config, a Retrofit-based network service, the bid request
 * use cases, the OM SDK factory and the trackers. create then makes one DisplayBannerImpl per
 * activity and placement. It mixes collaborators held as fields, which every banner from this
 * factory shares (coroutine scope, logger, event tracker, config and session managers), with ones
 * built fresh on each call (view, activity provider, ad cache, state provider, listener store, OM
 * and viewability trackers, state mapper). Because each banner gets its own cache, two banners
 * never see each other's cached ad.
 */
package io.oblatec.internal.displaybanner

import android.app.Activity
import android.content.Context
import io.oblatec.internal.bannerconfig.DisplayBannerConfig
import io.oblatec.internal.common.DefaultCoroutineScope
import io.oblatec.internal.common.DisplayEvents
import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.converter.ConverterFactories
import io.oblatec.internal.logging.Logger
import io.oblatec.internal.logging.LoggerImpl
import io.oblatec.internal.mapping.DisplayBannerTrackingMapper
import io.oblatec.internal.metadata.ClientMetadata
import io.oblatec.internal.network.NetworkApi
import io.oblatec.internal.network.NetworkChecker
import io.oblatec.internal.network.NetworkService
import io.oblatec.internal.omsdk.DisplayOmSdkFactory
import io.oblatec.internal.omsdk.PartnerProvider
import io.oblatec.internal.omsdk.ResourceProvider
import io.oblatec.internal.omsdk.VerificationProvider
import io.oblatec.internal.omtracking.OmSdkTracker
import io.oblatec.internal.parser.PlacementConfigParser
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.session.SessionManager
import io.oblatec.internal.settings.AppSettings
import io.oblatec.internal.state.DisplayBannerStateMapper
import io.oblatec.internal.time.DeviceClock
import io.oblatec.internal.time.DeviceTime
import io.oblatec.internal.tracking.EventTrackingManager
import io.oblatec.internal.usecase.GenerateBidRequestUseCase
import io.oblatec.internal.usecase.MakeBidRequestUseCase
import io.oblatec.internal.viewability.ViewabilityTracker
import io.oblatec.internal.viewability.ViewabilityTrackerFactory
import io.oblatec.sdk.displaybanner.listener.DisplayListenerStore
import kotlinx.coroutines.CoroutineScope
import retrofit2.Retrofit

class DisplayBannerFactory
    constructor(
        private val displayBannerConfig: DisplayBannerConfig,
        private val displayBannerViewFactory: DisplayBannerViewFactory,
        private val urlLauncher: UrlLauncher,
        private val activityProviderFactory: ActivityProviderFactory,
        private val adInfoCacheProviderFactory: AdInfoCacheProviderFactory,
        private val displayBannerAdUnitStateProviderFactory: DisplayBannerAdUnitStateProviderFactory,
        private val coroutineScope: CoroutineScope = DefaultCoroutineScope(),
        private val displayOmSdkFactory: DisplayOmSdkFactory,
        private val logger: Logger,
        private val networkChecker: NetworkChecker,
        private val viewabilityTrackerFactory: ViewabilityTrackerFactory,
        private val eventTracker: EventTracker,
        private val applicationStateProvider: ApplicationStateProvider,
        private val displayBannerTrackingMapper: DisplayBannerTrackingMapper,
        private val configManager: ConfigManager,
        private val sessionManager: SessionManager,
        private val personalInfo: PersonalInfo
    ) {
        // The activity provider has the activity set through apply before the banner receives it,
        // so it is usable from construction on. The view is built for this same activity. Each
        // call creates a new ad cache from the cache factory.
        fun create(activity: Activity, placementID: String): DisplayBanner =
            DisplayBannerImpl(
                displayBannerConfig = displayBannerConfig,
                displayBannerView = displayBannerViewFactory.create(activity),
                urlLauncher = urlLauncher,
                activityProvider = activityProviderFactory.create().apply { setActivity(activity) },
                adInfoCache = adInfoCacheProviderFactory.create(),
                displayAdUnitStateProvider = displayBannerAdUnitStateProviderFactory.create(),
                placementID = placementID,
                coroutineScope = coroutineScope,
                displayListenerStore = DisplayListenerStore.Base(),
                omSdkTracker = OmSdkTracker.OmSdkTrackerImpl(displayOmSdkFactory, logger),
                logger = logger,
                networkChecker = networkChecker,
                stateMapper = DisplayBannerStateMapper.DisplayBannerStateMapperImpl(),
                displayEventListener = DisplayEvents.DisplayEventListener(),
                viewabilityTracker =
                    ViewabilityTracker.ViewabilityTrackerImpl(
                        viewabilityTrackerFactory = viewabilityTrackerFactory
                    ),
                eventTracker = eventTracker,
                applicationStateProvider = applicationStateProvider,
                displayBannerTrackingMapper = displayBannerTrackingMapper,
                configManager = configManager,
                sessionManager = sessionManager,
                personalInfo = personalInfo
            )

        companion object {
            // Every object in the graph is created here, in order, because later ones take earlier
            // ones as arguments. For example, displayBannerConfig has to exist before the view
            // factory and the cache factory, which both take it.
            fun createDefault(
                coroutineScope: CoroutineScope,
                configManager: ConfigManager,
                sessionManager: SessionManager,
                personalInfoManager: PersonalInfo,
                clientMetadata: ClientMetadata,
                networkChecker: NetworkChecker,
                eventTrackingManager: EventTrackingManager,
                appKey: String,
                bundleId: String,
                context: Context
            ): DisplayBannerFactory {
                val viewabilityTrackerFactory = ViewabilityTrackerFactory.ViewabilityTrackerFactoryImpl()
                // Time is passed as a lambda, so the tracker reads the device time each time it
                // needs it rather than once here.
                val eventTracker = EventTracker(eventTrackingManager, configManager, { DeviceTime.getDeviceTime() })
                // This one config instance, backed by configManager, is shared by the view
                // factory, the ad cache factory and every banner, so all of them read the same TTL
                // and settings.
                val displayBannerConfig = DisplayBannerConfig.DisplayBannerConfigImpl(configManager)
                val applicationStateProvider = ApplicationStateProviderImpl()

                val displayBannerTrackingMapper =
                    DisplayBannerTrackingMapper.DisplayBannerTrackingMapperImpl(sessionManager, personalInfoManager)

                val appSettings =
                    AppSettings().apply {
                        setAppKey(appKey)
                    }

                // LoggerImpl is referenced as an object, so the banners and the OM SDK pieces all
                // log through one shared instance.
                val logger: Logger = LoggerImpl

                val displayBannerViewFactory = DisplayBannerViewFactory.DisplayBannerViewFactoryImpl(displayBannerConfig)
                val urlLauncher = UrlLauncher.UrlLauncherImpl()
                val activityProviderFactory = ActivityProviderFactory.ActivityProviderFactoryImpl()

                val generateBidRequestUseCase =
                    GenerateBidRequestUseCase(
                        personalInfoManager = personalInfoManager,
                        clientMetadata = clientMetadata,
                        sessionManager = sessionManager
                    )

                // Retrofit.Builder.build throws without a base URL. A new OkHttpClient is created
                // here, so this graph gets its own connection pool, separate from other clients in
                // the app.
                val retrofit =
                    Retrofit
                        .Builder()
                        .baseUrl("https://example.com/")
                        .addConverterFactory(ConverterFactories.create())
                        .client(okhttp3.OkHttpClient())
                        .build()

                // The service gets both the generated API proxy and the Retrofit instance it came
                // from.
                val networkService =
                    NetworkService(
                        networkApi = retrofit.create(NetworkApi::class.java),
                        retrofit = retrofit
                    )

                // Bid requests are sent with the app settings and bundleId through the network
                // service built above.
                val makeBidRequestUseCase =
                    MakeBidRequestUseCase(
                        networkService = networkService,
                        appSettings = appSettings,
                        bundleId = bundleId
                    )

                val placementConfigParser = PlacementConfigParser.PlacementConfigParserImpl()

                val displayMetricsProvider = DisplayMetricsProvider.DisplayMetricsProviderImpl()

                // The factory keeps these shared use cases and the parser, and hands them to every
                // cache it creates, so each banner's cache sends requests the same way.
                val adInfoCacheProviderFactory =
                    AdInfoCacheProviderFactory.AdInfoCacheProviderFactoryImpl(
                        generateBidRequestUseCase = generateBidRequestUseCase,
                        makeBidRequestUseCase = makeBidRequestUseCase,
                        placementConfigParser = placementConfigParser,
                        displayBannerConfig = displayBannerConfig,
                        displayMetricsProvider = displayMetricsProvider
                    )

                val displayBannerAdUnitStateProviderFactory =
                    DisplayBannerAdUnitStateProviderFactory.DisplayBannerAdUnitStateProviderFactoryImpl()

                val omSdkResourcesInternal = ResourceProvider.OmSdkResources(context)
                // The OM SDK factory gets a DeviceClock and OM SDK resources bound to the given
                // context, for both the partner provider and the resource argument.
                val displayOmSdkFactory =
                    DisplayOmSdkFactory.DisplayOmSdkFactoryImpl(
                        logger,
                        DeviceClock(),
                        omSdkResourcesInternal,
                        PartnerProvider.OmSdkPartnerProvider(ResourceProvider.OmSdkResources(context), logger),
                        VerificationProvider.OmSdkVerificationProvider(logger)
                    )
                // The shared objects built above become fields, so every banner from the returned
                // factory reuses them.
                return DisplayBannerFactory(
                    displayBannerConfig = displayBannerConfig,
                    displayBannerViewFactory = displayBannerViewFactory,
                    urlLauncher = urlLauncher,
                    activityProviderFactory = activityProviderFactory,
                    adInfoCacheProviderFactory = adInfoCacheProviderFactory,
                    displayBannerAdUnitStateProviderFactory = displayBannerAdUnitStateProviderFactory,
                    coroutineScope = coroutineScope,
                    displayOmSdkFactory = displayOmSdkFactory,
                    logger = logger,
                    networkChecker = networkChecker,
                    viewabilityTrackerFactory = viewabilityTrackerFactory,
                    eventTracker = eventTracker,
                    applicationStateProvider = applicationStateProvider,
                    displayBannerTrackingMapper = displayBannerTrackingMapper,
                    configManager = configManager,
                    sessionManager = sessionManager,
                    personalInfo = personalInfoManager
                )
            }
        }
    }
