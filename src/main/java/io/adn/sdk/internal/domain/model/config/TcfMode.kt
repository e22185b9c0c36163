package io.adn.sdk.internal.domain.model.config

/** How the SDK takes the user's consent: from the consent tool's TCF/GPP strings, or as a fixed value. */
internal enum class TcfMode {
    /**
     * Also the mode used when no saved config names one.
     */
    Enabled,
    DisabledWithConsent,
    DisabledWithoutConsent,
}
