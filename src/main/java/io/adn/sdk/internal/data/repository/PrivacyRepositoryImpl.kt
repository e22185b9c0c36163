/*
 * Builds the user's privacy state from the configured TCF mode, saves it and serves the saved copy
 * back. fetchPrivacyInfo either returns fixed consent values when TCF is disabled or reads the
 * stored TCF and GPP strings when it is enabled, then logs and saves the result. getPrivacyInfo
 * returns whatever the data source holds, which each fetch overwrites.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository

internal class PrivacyRepositoryImpl(
    private val privacyDataSource: PrivacyDataSource,
    private val sdkConfigsDataSource: SdkConfigDataSource,
    private val gppDoNotSellParser: GppDoNotSellParser,
) : PrivacyRepository {

    override fun fetchPrivacyInfo(): PrivacyInfo {
        // The when covers every TcfMode without an else. Both disabled modes ignore the stored
        // strings and always report doNotSell as false.
        val privacyInfo = when (sdkConfigsDataSource.getTcfMode()) {
            TcfMode.Enabled -> loadPrivacyInfo()
            TcfMode.DisabledWithConsent -> PrivacyInfo(hasUserConsent = true, doNotSell = false)
            TcfMode.DisabledWithoutConsent -> PrivacyInfo(hasUserConsent = false, doNotSell = false)
        }
        Logger.internal("PrivacyRepository", "Sync Privacy Info:\n$privacyInfo")
        // Saving on every fetch keeps getPrivacyInfo in line with the most recent fetch.
        privacyDataSource.savePrivacyInfo(privacyInfo)
        return privacyInfo
    }

    private fun loadPrivacyInfo(): PrivacyInfo {
        val tcf = privacyDataSource.tcfPurposeConsents
        val gpp = privacyDataSource.gppString
        val hasUserConsent = parseEUPurposeConsent(tcf)
        // The GPP opt-out is only consulted when no TCF string is present
        val doNotSell = tcf.isNullOrBlank() && gppDoNotSellParser.parseDoNotSell(gpp)
        // The arguments are positional, so their order must match the PrivacyInfo constructor: TCF
        // string, GPP string, consent, do-not-sell.
        return PrivacyInfo(tcf, gpp, hasUserConsent, doNotSell)
    }

    override fun getPrivacyInfo(): PrivacyInfo {
        return privacyDataSource.getPrivacyInfo()
    }

    // A missing or too short consent string counts as consent
    private fun parseEUPurposeConsent(tcf: String?): Boolean {
        // Only the character at index 3 is read: "0001" gives true and "1110" gives false. Any
        // character there other than '1' means no consent.
        return tcf?.getOrNull(3)?.let { purposeConsent ->
            purposeConsent == '1'
        } ?: true
    }
}
