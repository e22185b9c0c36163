package io.adn.sdk.internal.domain.model.ad

/** A loaded ad file. */
public sealed class FileResource {
    /** Played from [url] through the player cache; [isCacheHit] tells whether it was fully cached before the load. */
    public data class Streaming(
        val url: String,
        val contentType: FileContentType,
        val isCacheHit: Boolean,
    ) : FileResource()
}
