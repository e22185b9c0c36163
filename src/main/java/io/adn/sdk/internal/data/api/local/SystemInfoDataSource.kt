/*
 * Reports the device's Android release, manufacturer and model, read straight from the
 * android.os.Build constants, with no state of its own.
 */
package io.adn.sdk.internal.data.api.local

import android.os.Build

internal interface SystemInfoDataSource {
    fun getOsVersion(): String

    fun getManufacturer(): String

    fun getModel(): String
}

internal class SystemInfoDataSourceImpl : SystemInfoDataSource {
    override fun getOsVersion(): String = Build.VERSION.RELEASE

    override fun getManufacturer(): String = Build.MANUFACTURER

    override fun getModel(): String = Build.MODEL
}
