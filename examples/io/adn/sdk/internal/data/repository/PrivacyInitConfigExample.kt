/*
 * Seeds the default SharedPreferences with the IAB TCF purpose-consent key and the GPP header
 * string, then has PrivacyRepositoryImpl read and save them. It then points the remote config URL
 * system property at a StubHost running RemoteConfigServer and refreshes the init config through
 * RemoteInitConfigRepositoryImpl. A single RemoteInitConfigCacheDataSourceImpl instance backs both
 * the privacy repository (through SdkConfigDataSourceImpl) and the init config repository, so the
 * final cache.get() shows what the refresh stored. The privacy fetch runs before the refresh,
 * which is given the same repository.
 */
package io.adn.sdk.internal.data.repository

import android.preference.PreferenceManager
import com.iab.gpp.encoder.GppModel
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.*
import io.adn.sdk.internal.data.api.remote.RemoteDataSourceImpl
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.RemoteConfigServer
import stubhost.StubHost

/** Privacy sync from a consent tool's strings, then the init config refresh against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PrivacyInitConfigExample {
    /**
     * The platform's default-SharedPreferences lookup through PreferenceManager is deprecated; the
     * suppression covers that call.
     */
    @Suppress("DEPRECATION")
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Every event that Logger logs is printed to standard output.
        Logger.setCustomAdLogger { println("logger event: $it") }
        // What a consent tool leaves in the app's default SharedPreferences: TCF purpose 4 consented, and a
        // GPP string whose US national section has no sale opt-out.
        val gpp = GppModel().apply { setFieldValue("usnat", "SaleOptOut", 2) }.encode()
        // In the TCF purpose-consent string each character is one purpose in order, so the fourth
        // '1' marks purpose 4 as consented. commit() writes synchronously, so the values are
        // present before fetchPrivacyInfo reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("IABTCF_PurposeConsents", "1111111111")
            .putString("IABGPP_HDR_GppString", gpp)
            .commit()

        val cache = RemoteInitConfigCacheDataSourceImpl(app)
        val privacy = PrivacyRepositoryImpl(PrivacyDataSourceImpl(app), SdkConfigDataSourceImpl(cache), GppDoNotSellParser())
        privacy.fetchPrivacyInfo()
        println("saved privacy info: ${privacy.getPrivacyInfo()}")

        StubHost.start(File(".")).use { host ->
            RemoteConfigServer.install(host)
            // host.url gives the address of RemoteConfigServer.PATH on the local host; the
            // property is set before the remote data source is created and used.
            System.setProperty("io.adn.sdk.remoteConfigUrl", host.url(RemoteConfigServer.PATH))
            val initConfig = RemoteInitConfigRepositoryImpl(RemoteDataSourceImpl(), cache, AppInfoDataSourceImpl(app),
                SystemInfoDataSourceImpl(), AdvertisingIdsDataSourceImpl(app), privacy)
            runBlocking {
                // Each id lookup in getAdvertisingInfo is wrapped in runCatching, so a failing
                // lookup yields null; with both ids null it returns null rather than an
                // AdvertisingInfo.
                println("advertising ids here (no Play services under Robolectric): ${AdvertisingIdsDataSourceImpl(app).getAdvertisingInfo()}")
                initConfig.refreshInitConfig()
            }
            // Each request the host recorded during the refresh is printed with its method, path
            // and body.
            host.requests().forEach { println("stand-in received: ${it.method} ${it.path} ${it.body}") }
            // The property is cleared inside use, before the host closes, so nothing later in the
            // JVM resolves this host's address.
            System.clearProperty("io.adn.sdk.remoteConfigUrl")
        }
        println("saved init config: ${cache.get()}")
    }
}
