/*
 * A memberless interface with a memberless implementation.
 */
package io.oblatec.internal.state

interface DisplayBannerStateMapper {
    class DisplayBannerStateMapperImpl : DisplayBannerStateMapper
}
