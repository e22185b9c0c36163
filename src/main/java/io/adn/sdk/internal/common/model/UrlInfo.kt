package io.adn.sdk.internal.common.model

/** What [io.adn.sdk.internal.common.utils.analyzeUrl] finds in a url. */
internal data class UrlInfo(
    val hasScheme: Boolean,
    val isHttp: Boolean,
    val isDeeplink: Boolean,
)
