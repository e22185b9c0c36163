/*
 * Supplies the host app's identity from its Context, used as the bundle id and the app version.
 */
package io.adn.sdk.internal.data.api.local

import android.content.Context

internal interface AppInfoDataSource {
    fun getAppBundleId(): String

    fun getAppVersion(): String?
}

/** The host app's package name and version name. */
internal class AppInfoDataSourceImpl(private val context: Context) : AppInfoDataSource {
    override fun getAppBundleId(): String = context.packageName

    /**
     * Looks up the app's own package; versionName may be null.
     */
    override fun getAppVersion(): String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}
