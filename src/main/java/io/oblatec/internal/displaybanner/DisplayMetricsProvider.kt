/*
 * Supplies display metrics; the implementation reads the system Resources, not the app's or an
 * activity's configuration.
 */
package io.oblatec.internal.displaybanner

import android.content.res.Resources
import android.util.DisplayMetrics

interface DisplayMetricsProvider {
    fun getDisplayMetrics(): DisplayMetrics

    class DisplayMetricsProviderImpl : DisplayMetricsProvider {
        override fun getDisplayMetrics(): DisplayMetrics = Resources.getSystem().displayMetrics
    }
}
