package io.adn.sdk.internal.domain.error

/** Carries an [AdError] through Result failures and exception paths. */
public class AdException(
    public val error: AdError,
    message: String? = null,
) : Exception(message ?: error.toString())
