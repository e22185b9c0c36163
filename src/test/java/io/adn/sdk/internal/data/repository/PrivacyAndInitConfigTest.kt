/*
 * Tests how consent strings in the app's default shared preferences become PrivacyInfo, and how
 * that info shapes the remote init config request. A tcfMode saved in the config cache overrides
 * the strings. Refreshing posts to a local stub server whose URL comes from a system property, so
 * tearDown closes the server and clears the property. Both repositories share one cache and one
 * privacy object, so what a refresh saves is what later privacy reads see.
 */
package io.adn.sdk.internal.data.repository

import android.preference.PreferenceManager
import com.iab.gpp.encoder.GppModel
import io.adn.sdk.internal.data.api.local.*
import io.adn.sdk.internal.data.api.remote.RemoteDataSourceImpl
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import remoteconfig.RemoteConfigServer
import stubhost.StubHost

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class PrivacyAndInitConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * fetch writes the IAB TCF and GPP keys into these preferences before reading.
     */
    private val consentTool = PreferenceManager.getDefaultSharedPreferences(app)
    private val cache = RemoteInitConfigCacheDataSourceImpl(app)
    private val privacy = PrivacyRepositoryImpl(PrivacyDataSourceImpl(app), SdkConfigDataSourceImpl(cache), GppDoNotSellParser())
    /**
     * Starts a local server with the remote config handler installed, and tearDown closes it.
     */
    private val host = StubHost.start(File(".")).also { RemoteConfigServer.install(it) }
    private val initConfig = RemoteInitConfigRepositoryImpl(RemoteDataSourceImpl(), cache, AppInfoDataSourceImpl(app),
        SystemInfoDataSourceImpl(), AdvertisingIdsDataSourceImpl(app), privacy)

    @After
    fun tearDown() {
        host.close()
        System.clearProperty("io.adn.sdk.remoteConfigUrl")
    }

    /**
     * Encodes a GPP string with one field set in one section.
     */
    private fun gpp(section: String, field: String, value: Any) =
        GppModel().apply { setFieldValue(section, field, value) }.encode()

    private fun fetch(tcf: String?, gpp: String?): PrivacyInfo {
        // commit writes synchronously, so the fetch that follows reads the new values.
        consentTool.edit().putString("IABTCF_PurposeConsents", tcf).putString("IABGPP_HDR_GppString", gpp).commit()
        return privacy.fetchPrivacyInfo()
    }

    /**
     * Refresh errors are caught as a failed Result so tests can assert on their messages.
     */
    private fun refresh() = runCatching { runBlocking { initConfig.refreshInitConfig() } }

    @Test
    fun fetchPrivacyInfoByTcfMode() {
        val optOut = gpp("usnat", "SaleOptOut", 1)
        // TCF 11110 gives consent and 11100 does not; with a TCF string present the GPP sale
        // opt-out leaves doNotSell false, but with none it sets doNotSell.
        assertEquals(PrivacyInfo("11110", optOut, true, false), fetch("11110", optOut))
        assertEquals(PrivacyInfo("11100", null, false, false), fetch("11100", null))
        assertEquals(PrivacyInfo(null, optOut, true, true), fetch(null, optOut))
        assertEquals(PrivacyInfo("11", null, true, false), fetch("11", null))
        // getPrivacyInfo gives the same info as the last fetch.
        assertEquals(PrivacyInfo("11", null, true, false), privacy.getPrivacyInfo())

        // DisabledWithConsent reports consent even for 00000 with an opt-out, and the result
        // carries no strings.
        cache.save(RemoteInitConfigResponse(JSONObject().put("tcfMode", "DisabledWithConsent")))
        assertEquals(PrivacyInfo(hasUserConsent = true, doNotSell = false), fetch("00000", optOut))
        cache.save(RemoteInitConfigResponse(JSONObject().put("tcfMode", "DisabledWithoutConsent")))
        assertEquals(PrivacyInfo(hasUserConsent = false, doNotSell = false), fetch("11111", null))
        assertEquals(PrivacyInfo(hasUserConsent = false, doNotSell = false), privacy.getPrivacyInfo())
    }

    @Test
    fun gppParserReadsTheUsSaleOptOut() {
        val parser = GppDoNotSellParser()
        // Only the US sections count: usnat SaleOptOut 1 and uspv1 OptOutSale Y mean do-not-sell,
        // while 2 does not.
        assertTrue(parser.parseDoNotSell(gpp("usnat", "SaleOptOut", 1)))
        assertFalse(parser.parseDoNotSell(gpp("usnat", "SaleOptOut", 2)))
        assertTrue(parser.parseDoNotSell(gpp("uspv1", "OptOutSale", 'Y')))
        val tcfOnly = gpp("tcfeuv2", "PurposeConsents", listOf(true, true, true, true))
        // A string with no US section, null, empty or malformed input reads as false without
        // failing, and each string serves as its assert message.
        for (bad in listOf(tcfOnly, null, "", "DBABLA", "DBABLA~", "no gpp", "DBABLA~%%%"))
            assertFalse(bad, parser.parseDoNotSell(bad))
    }

    @Test
    fun refreshInitConfigWithAndWithoutConsent() {
        System.setProperty("io.adn.sdk.remoteConfigUrl", host.url(RemoteConfigServer.PATH))
        // With TCF consent, the request carries the bundle id and device fields, and the cached
        // config is personalized.
        fetch("11110", null)
        assertTrue(refresh().isSuccess)
        val withConsent = JSONObject(host.requests().last().body)
        assertEquals(app.packageName, withConsent.getString("bundleId"))
        assertTrue(withConsent.has("osVersion") && withConsent.has("manufacturer") && withConsent.has("model"))
        assertEquals(true, cache.get()!!.config.getBoolean("personalized"))

        fetch(null, gpp("usnat", "SaleOptOut", 1))
        assertTrue(refresh().isSuccess)
        val withoutConsent = JSONObject(host.requests().last().body)
        // With no consent and a sale opt-out, the request sets doNotSell, omits device fields and
        // yields a non-personalized config.
        assertTrue(withoutConsent.getBoolean("doNotSell") && !withoutConsent.has("osVersion"))
        assertEquals(false, cache.get()!!.config.getBoolean("personalized"))

        System.setProperty("io.adn.sdk.remoteConfigUrl", host.url("/missing"))
        // A 404 fails the refresh with the status and URL as its message, and the cached config
        // from before stays.
        assertEquals("HTTP 404 from ${host.url("/missing")}", refresh().exceptionOrNull()?.message)
        assertEquals(false, cache.get()!!.config.getBoolean("personalized"))
    }
}
