package io.adn.sdk.internal.domain.model.privacy

/** The user's privacy choices: the raw TCF purpose consents and GPP string, and what the SDK reads from them. */
internal data class PrivacyInfo(
    val tcf: String? = null,
    val gpp: String? = null,
    val hasUserConsent: Boolean,
    val doNotSell: Boolean,
)
