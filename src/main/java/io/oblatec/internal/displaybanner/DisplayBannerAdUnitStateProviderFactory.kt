/*
 * Each call to create returns a new DisplayBannerAdUnitStateProvider, a class with no members.
 */
package io.oblatec.internal.displaybanner

class DisplayBannerAdUnitStateProvider

interface DisplayBannerAdUnitStateProviderFactory {
    fun create(): DisplayBannerAdUnitStateProvider

    class DisplayBannerAdUnitStateProviderFactoryImpl : DisplayBannerAdUnitStateProviderFactory {
        override fun create() = DisplayBannerAdUnitStateProvider()
    }
}
