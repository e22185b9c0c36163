/*
 * A WebView that renders ad HTML, and a factory that builds one on the given activity.
 */
package io.oblatec.internal.displaybanner

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import io.oblatec.internal.bannerconfig.DisplayBannerConfig

/** Shows a banner ad's HTML markup. */
class DisplayBannerView(context: Context) : WebView(context) {
    /**
     * With a null base URL the page loads as about:blank, so relative links in the markup have
     * nothing to resolve against.
     */
    fun showMarkup(markup: String) = loadDataWithBaseURL(null, markup, "text/html", "utf-8", null)
}

interface DisplayBannerViewFactory {
    fun create(activity: Activity): DisplayBannerView

    class DisplayBannerViewFactoryImpl(private val displayBannerConfig: DisplayBannerConfig) : DisplayBannerViewFactory {
        override fun create(activity: Activity) = DisplayBannerView(activity)
    }
}
