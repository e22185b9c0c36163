/*
 * Tests DisplayBannerFactory end to end against BidServer installed on a StubHost, with the bid
 * URL pointed there through a system property. setUp builds the factory from small object
 * implementations of its dependencies and a 30 s banner TTL. It then creates the banner for
 * placement home and records listener callbacks in events. load() starts a load and pumps the main
 * looper until a callback arrives. Tests then inspect the recorded HTTP requests, the banner's
 * adInfoCache and PlacementConfigs to check caching, payload validation, failure handling and
 * destroy.
 */
package io.oblatec.internal.displaybanner

import android.app.Activity
import android.os.Looper
import bidserver.BidServer
import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.config.PlacementConfig
import io.oblatec.internal.config.PlacementConfigs
import io.oblatec.internal.error.AdError
import io.oblatec.internal.mediation.AdapterInfo
import io.oblatec.internal.metadata.ClientMetadata
import io.oblatec.internal.network.NetworkChecker
import io.oblatec.internal.network.NetworkService
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Success
import io.oblatec.internal.session.SessionManager
import io.oblatec.internal.tracking.EventTrackingManager
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import io.oblatec.sdk.domain.PlacementId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import stubhost.StubHost
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DisplayBannerFactoryTest {
    /**
     * Serves from the working directory. BidServer adds the bid endpoint, whose markups and
     * refreshIntervals maps tests change.
     */
    private val host = StubHost.start(File("."))
    private val server = BidServer.install(host)
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var factory: DisplayBannerFactory
    private lateinit var banner: DisplayBannerImpl

    @Before
    fun setUp() {
        // Read at request time, as the later switch to /gone shows. tearDown clears it so it does
        // not carry into other tests.
        System.setProperty(NetworkService.BID_URL_PROPERTY, host.url(BidServer.PATH))
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // ConfigManager supplies the 30_000 ms TTL the cache tests count against; the other
        // dependencies are empty object implementations.
        factory = DisplayBannerFactory.createDefault(
            CoroutineScope(Dispatchers.Main), object : ConfigManager { override fun getDisplayBannerTTL() = 30_000L },
            object : SessionManager {}, object : PersonalInfo {}, object : ClientMetadata {}, object : NetworkChecker {},
            object : EventTrackingManager {}, "key-1", "com.example.app", activity
        )
        banner = factory.create(activity, "home") as DisplayBannerImpl
        banner.listener = object : DisplayListener {
            override fun onLoaded() { events += "loaded" }
            override fun onFailed(error: AdError) { events += "failed $error" }
        }
    }

    @After
    fun tearDown() {
        host.close()
        System.clearProperty(NetworkService.BID_URL_PROPERTY)
    }

    /**
     * Pumps the main looper up to 500 times, 10 ms apart, which is about 5 s. It removes and
     * returns the first callback so the next load reads its own.
     */
    private fun load(): String {
        banner.load()
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (events.isNotEmpty()) return events.removeAt(0)
            Thread.sleep(10)
        }
        throw AssertionError("the banner never answered")
    }

    /**
     * Calls the cache directly, blocking until it returns, without going through the listener.
     */
    private fun loadInCache(placement: String) = runBlocking { banner.adInfoCache.loadAdInfo(placement, null) }

    @Test
    fun createdBannerLoadsItsPlacementAndShowsTheAd() {
        assertEquals("loaded", load())
        // The returned markup is loaded into the banner's WebView.
        assertTrue(shadowOf(banner.view).lastLoadDataWithBaseURL.data.contains("Banner for home"))
        val request = host.requests().single()
        assertEquals("key-1", request.header("X-App-Key"))
        assertEquals("com.example.app", request.header("X-Bundle-Id"))
        assertEquals("home", JSONObject(request.body).getString("placementId"))
        // The response's refresh interval is stored for the placement.
        assertEquals(PlacementConfig(30), PlacementConfigs.configs[PlacementId("home")])
        // Each banner the factory creates gets its own cache.
        assertNotSame(banner.adInfoCache, (factory.create(activity, "home") as DisplayBannerImpl).adInfoCache)
    }

    @Test
    fun cachedAdIsReusedWithinTheTtlAndReloadedAfter() {
        load()
        // 29,999 ms is still inside the 30,000 ms TTL, so the ad is reused and no request is sent;
        // one more millisecond invalidates it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(29_999))
        assertEquals("loaded", load())
        assertEquals(1, host.requests().size)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertFalse(banner.adInfoCache.isCacheValid())
        assertEquals("loaded", load())
        assertEquals(2, host.requests().size)
    }

    @Test
    fun payloadNeedsBothMarkupAndTrackingPayload() {
        assertFalse(banner.adInfoCache.isPayloadValid())
        loadInCache("home")
        assertTrue(banner.adInfoCache.isPayloadValid())
        // Empty markup keeps the cache valid by time but not by payload. load() therefore fetches
        // again, making three requests: home, blank and the reload.
        server.markups["blank"] = ""
        loadInCache("blank")
        assertTrue(banner.adInfoCache.isCacheValid())
        assertFalse(banner.adInfoCache.isPayloadValid())
        assertEquals("loaded", load())
        assertEquals(3, host.requests().size)
    }

    @Test
    fun failedRequestKeepsTheEarlierAdAndBadConfigIsIgnored() {
        server.refreshIntervals["home"] = "45"
        loadInCache("home")
        assertEquals(PlacementConfig(45), PlacementConfigs.configs[PlacementId("home")])
        // A non-numeric interval leaves the 45 config in place, while the ad still loads and
        // becomes the cached adInfo.
        server.refreshIntervals["home"] = "soon"
        val ad = (loadInCache("home") as Success).value
        assertSame(ad, banner.adInfoCache.adInfo)
        assertEquals(PlacementConfig(45), PlacementConfigs.configs[PlacementId("home")])

        // /gone answers 404, which fails with RequestFailed and keeps the earlier ad. After the
        // TTL passes, load reports the failure instead of reusing that ad.
        System.setProperty(NetworkService.BID_URL_PROPERTY, host.url("/gone"))
        assertEquals(Failure(AdError.RequestFailed("HTTP 404")), loadInCache("home"))
        assertSame(ad, banner.adInfoCache.adInfo)
        ShadowSystemClock.advanceBy(Duration.ofMillis(30_000))
        assertEquals("failed RequestFailed(reason=HTTP 404)", load())
    }

    @Test
    fun adapterInformationReachesTheBidRequest() {
        // The three values are expected as mediationName, mediationVersion and adapterVersion in
        // the bid request body.
        banner.setAdapterInformation(AdapterInfo("max", "12.1", "1.0.2"))
        load()
        val body = JSONObject(host.requests().single().body)
        assertEquals(listOf("max", "12.1", "1.0.2"), listOf("mediationName", "mediationVersion", "adapterVersion").map(body::getString))
    }

    @Test
    fun destroyClearsTheCache() {
        load()
        banner.destroy()
        // After the looper is idled, the cache is expected to hold no ad, so the next load makes a
        // second request.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(banner.adInfoCache.adInfo)
        assertEquals("loaded", load())
        assertEquals(2, host.requests().size)
    }
}
