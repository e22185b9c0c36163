package io.oblatec.internal.displaybanner

import io.oblatec.internal.mediation.AdapterInfo
import io.oblatec.sdk.displaybanner.listener.DisplayListener

/** One banner placement: the app puts [view] in its layout, sets [listener] and calls [load]. */
interface DisplayBanner {
    val view: DisplayBannerView

    var listener: DisplayListener?

    fun load(customTag: String? = null)

    /**
     * DisplayBannerImpl hands this to its AdInfoCache.
     */
    fun setAdapterInformation(info: AdapterInfo)

    fun destroy()
}
