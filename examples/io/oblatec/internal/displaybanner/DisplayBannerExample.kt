/*
 * Installs BidServer on a StubHost, points NetworkService.BID_URL_PROPERTY at it, builds a display
 * banner with DisplayBannerFactory.createDefault and minimal collaborators, and loads it twice. A
 * listener counter makes each round wait until that load has answered. After each answer it prints
 * what the banner's WebView last loaded and how many bid requests the host has seen. It ends by
 * printing the last bid request body, destroying the banner and clearing the property while the
 * host is still open.
 */
package io.oblatec.internal.displaybanner

import android.app.Activity
import android.os.Looper
import bidserver.BidServer
import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.error.AdError
import io.oblatec.internal.mediation.AdapterInfo
import io.oblatec.internal.metadata.ClientMetadata
import io.oblatec.internal.network.NetworkChecker
import io.oblatec.internal.network.NetworkService
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.session.SessionManager
import io.oblatec.internal.tracking.EventTrackingManager
import io.oblatec.sdk.displaybanner.listener.DisplayListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubhost.StubHost
import java.io.File

/** Example (not a test): an app shows a display banner, its bid request going to the stand-in bid server. */
@RunWith(RobolectricTestRunner::class)
class DisplayBannerExample {
    @Test
    fun run() {
        StubHost.start(File(".")).use { host ->
            BidServer.install(host)
            // The property is set before the factory and banner are created.
            System.setProperty(NetworkService.BID_URL_PROPERTY, host.url(BidServer.PATH))
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The app's own collaborators: a config with a one-minute banner TTL, the rest with nothing to say.
            val factory = DisplayBannerFactory.createDefault(
                CoroutineScope(Dispatchers.Main),
                object : ConfigManager { override fun getDisplayBannerTTL() = 60_000L },
                object : SessionManager {}, object : PersonalInfo {}, object : ClientMetadata {},
                object : NetworkChecker {}, object : EventTrackingManager {},
                "example-app-key", "com.example.app", activity
            )
            val banner = factory.create(activity, "home-banner")
            activity.setContentView(banner.view)
            // Counts listener answers of either kind, success or failure.
            var answers = 0
            banner.listener = object : DisplayListener {
                override fun onLoaded() { answers++; println("listener: loaded") }
                override fun onFailed(error: AdError) { answers++; println("listener: failed $error") }
            }
            banner.setAdapterInformation(AdapterInfo("example-mediation", "1.0", "0.1"))
            // Round i waits until answers reaches i, so round 2 ends only after the second load's
            // answer. Each wait step runs the main looper and sleeps 10 ms for network threads.
            // There is no timeout: a load that never calls the listener keeps waiting.
            for (i in 1..2) {
                banner.load()
                while (answers < i) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
                // Reads the data the banner's WebView last received through loadDataWithBaseURL.
                println("view shows: " + shadowOf(banner.view).lastLoadDataWithBaseURL.data)
                println("bid requests so far: " + host.requests().size)
            }
            // last() requires at least one recorded request.
            println("bid request body: " + host.requests().last().body)
            banner.destroy()
            // Runs the main-looper work that destroy posted, before the property is cleared.
            shadowOf(Looper.getMainLooper()).idle()
            System.clearProperty(NetworkService.BID_URL_PROPERTY)
        }
    }
}
