/*
 * Holds the app key that MakeBidRequestUseCase sends as a header.
 */
package io.oblatec.internal.settings

class AppSettings {
    private var appKey = ""

    fun setAppKey(appKey: String) {
        this.appKey = appKey
    }

    fun getAppKey(): String = appKey
}
