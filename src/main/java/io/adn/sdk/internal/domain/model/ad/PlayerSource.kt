package io.adn.sdk.internal.domain.model.ad

/** What a video player plays: a file on the device, or a URL streamed (through the player cache where set). */
internal sealed class PlayerSource {
    /**
     * The path of a file already on the device.
     */
    data class Local(val filePath: String) : PlayerSource()

    data class Remote(val url: String) : PlayerSource()
}
