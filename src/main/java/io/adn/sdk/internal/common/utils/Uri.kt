package io.adn.sdk.internal.common.utils

import android.net.Uri
import io.adn.sdk.internal.common.model.UrlInfo
import java.net.URLEncoder

/** Analyze a given url. */
internal fun String?.analyzeUrl(): UrlInfo = try {
    // A null or empty string and about:blank all give an all-false UrlInfo without parsing.
    if (this.isNullOrEmpty() || this == BLANK_URL) {
        UrlInfo(false, false, false)
    } else {
        val uri: Uri = Uri.parse(this)
        UrlInfo(
            uri.scheme.isNullOrEmpty().not(),
            uri.isHttpUrl(),
            uri.isDeeplinkUrl()
        )
    }
} catch (e: Throwable) {
    // Any exception raised while parsing or checking also falls back to an all-false UrlInfo.
    UrlInfo(false, false, false)
}

/** Return true if a given string is Http url. */
internal fun String?.isHttpUrl(): Boolean = toUri()?.isHttpUrl() ?: false

/** Return true if a given string is intent url. */
internal fun String?.isIntentUrl(): Boolean = toUri()?.run { INTENT == scheme } ?: false

/** Return true if given Uri is app store url or not Http. */
internal fun Uri.isDeeplinkUrl(): Boolean = this.isAppStoreUrl() || !isHttpUrl()

/** Is local file url */
internal fun String?.isLocalFileUrl() = this?.startsWith(SCHEME_FILE) == true

/** Return true if given Uri is Http. */
internal fun Uri.isHttpUrl(): Boolean = HTTP == scheme || HTTPS == scheme

/** Convert to Uri. */
internal fun String?.toUri(): Uri? = if (this == null) null else try {
    Uri.parse(this)
} catch (e: Throwable) {
    // A string that cannot be parsed yields null, the same as a null input.
    null
}

/** Url Encoding. */
internal fun String.urlEncode(): String = try {
    // If encoding fails, the result is an empty string rather than an exception.
    URLEncoder.encode(this, "UTF-8")
} catch (e: Throwable) {
    ""
}

/** Return true if given Uri is app store url. */
internal fun Uri.isAppStoreUrl(): Boolean =
    PLAY_GOOGLE_COM == host
            || MARKET_ANDROID_COM == host
            || MARKET == scheme

/** Return true if given Uri is Http or app store url. */
internal fun Uri.isExternalUrl(): Boolean = isHttpUrl() || isAppStoreUrl()

/** Check url is mraid spec (mraid 스펙 지원 확인) */
internal fun Uri.isMraid(): Boolean = "mraid" == scheme

private const val HTTP = "http"
private const val HTTPS = "https"
private const val INTENT = "intent"
private const val PLAY_GOOGLE_COM = "play.google.com"
private const val MARKET_ANDROID_COM = "market.android.com"
/**
 * The prefix includes the slashes, so "file:/x" does not count as local.
 */
private const val SCHEME_FILE = "file://"
private const val BLANK_URL = "about:blank"
private const val MARKET = "market"
