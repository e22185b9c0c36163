package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.preference.PreferenceManager
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

internal interface PrivacyDataSource {
    /** The TCF purpose consents that a consent tool left on the device. */
    val tcfPurposeConsents: String?

    /** The GPP string that a consent tool left on the device. */
    val gppString: String?

    fun savePrivacyInfo(privacyInfo: PrivacyInfo)

    fun getPrivacyInfo(): PrivacyInfo
}

/** Reads the IAB keys from the app's default SharedPreferences; keeps the SDK's privacy info in its own. */
internal class PrivacyDataSourceImpl(context: Context) : PrivacyDataSource {
    /**
     * The platform deprecates this call, but the IAB TCF and GPP keys are kept in the app's
     * default SharedPreferences.
     */
    @Suppress("DEPRECATION")
    private val consentPrefs = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * This is a separate file, so the SDK's keys never mix with the consent tool's.
     */
    private val prefs = context.getSharedPreferences("io.adn.sdk.privacy", Context.MODE_PRIVATE)

    /**
     * This is read on each access, so a consent change made after start is picked up.
     */
    override val tcfPurposeConsents: String?
        get() = consentPrefs.getString("IABTCF_PurposeConsents", null)

    override val gppString: String?
        get() = consentPrefs.getString("IABGPP_HDR_GppString", null)

    override fun savePrivacyInfo(privacyInfo: PrivacyInfo) {
        // apply() writes to disk in the background, but a getPrivacyInfo right after already sees
        // the new values.
        prefs.edit()
            .putString(TCF, privacyInfo.tcf)
            .putString(GPP, privacyInfo.gpp)
            .putBoolean(HAS_USER_CONSENT, privacyInfo.hasUserConsent)
            .putBoolean(DO_NOT_SELL, privacyInfo.doNotSell)
            .apply()
    }

    /** Before any is saved: no consent. */
    override fun getPrivacyInfo() = PrivacyInfo(
        prefs.getString(TCF, null),
        prefs.getString(GPP, null),
        prefs.getBoolean(HAS_USER_CONSENT, false),
        prefs.getBoolean(DO_NOT_SELL, false),
    )

    private companion object {
        const val TCF = "tcf"
        const val GPP = "gpp"
        const val HAS_USER_CONSENT = "hasUserConsent"
        const val DO_NOT_SELL = "doNotSell"
    }
}
