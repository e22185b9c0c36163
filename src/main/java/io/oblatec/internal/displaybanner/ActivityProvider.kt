/*
 * Keeps a weak reference to an activity; the factory returns a new, empty holder on each create
 * call.
 */
package io.oblatec.internal.displaybanner

import android.app.Activity
import java.lang.ref.WeakReference

/** Holds a banner's activity without keeping it alive. */
class ActivityProvider {
    /**
     * Starts empty, and the referent is cleared once the activity is garbage collected.
     */
    private var activity = WeakReference<Activity>(null)

    fun setActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }
}

interface ActivityProviderFactory {
    fun create(): ActivityProvider

    class ActivityProviderFactoryImpl : ActivityProviderFactory {
        override fun create() = ActivityProvider()
    }
}
