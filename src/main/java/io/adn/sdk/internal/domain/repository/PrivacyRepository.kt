package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

internal interface PrivacyRepository {
    /** Reads the user's privacy choices as the TCF mode says, saves and returns them. */
    fun fetchPrivacyInfo(): PrivacyInfo

    /** The privacy info saved last. */
    fun getPrivacyInfo(): PrivacyInfo
}
