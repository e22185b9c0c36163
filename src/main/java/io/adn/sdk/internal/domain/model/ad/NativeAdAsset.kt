package io.adn.sdk.internal.domain.model.ad

/** An asset of a native ad. */
internal sealed class NativeAdAsset {
    /** The main media: an image, or a video with its default mute state and its tracking URLs. */
    sealed class Media : NativeAdAsset() {
        data class Image(val url: String) : Media()

        data class Video(
            val playerSource: PlayerSource,
            val isMuted: Boolean,
            val trackingUrls: Map<VideoTrackingEvent, List<String>> = emptyMap(),
        ) : Media()
    }
}

/** The video events that have tracking URLs; the first five are the progress marks, in order. */
internal enum class VideoTrackingEvent {
    Start,
    FirstQuartile,
    Midpoint,
    ThirdQuartile,
    Complete,
    /**
     * Mute and Unmute come after Complete so progress indexes 0 to 4 map to the marks; new marks
     * must go before them.
     */
    Mute,
    Unmute,
}

/** Analytics label of a media asset. */
internal fun NativeAdAsset.Media.toAnalyticsType(): String =
    when (this) {
        is NativeAdAsset.Media.Image -> "image"
        is NativeAdAsset.Media.Video -> "video"
    }
