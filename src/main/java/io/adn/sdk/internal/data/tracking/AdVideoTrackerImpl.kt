package io.adn.sdk.internal.data.tracking

import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.model.ad.VideoTrackingEvent
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Fires a video's tracking URLs over HTTP: start and each quartile once, as playback passes them (marks
 * skipped over by a jump fire too), and mute or unmute on each change.
 */
internal class AdVideoTrackerImpl(
    private val trackingUrls: Map<VideoTrackingEvent, List<String>>,
    private val httpClient: OkHttpClient = OkHttpClient(),
) : AdVideoTracker {
    /**
     * The index into VideoTrackingEvent of the last progress mark fired; -1 means none yet.
     */
    private var firedMark = -1

    override fun trackMuteState(isMuted: Boolean) = fire(if (isMuted) VideoTrackingEvent.Mute else VideoTrackingEvent.Unmute)

    override fun trackProgress(progress: PlaybackProgress) {
        // This fires every mark from the last one fired up to the one reached, in order.
        // reachedMark is at most 4, so Mute and Unmute are never reached.
        while (firedMark < progress.reachedMark) fire(VideoTrackingEvent.entries[++firedMark])
    }

    private fun fire(event: VideoTrackingEvent) {
        trackingUrls[event].orEmpty().forEach { url ->
            httpClient.newCall(Request.Builder().url(url).build()).enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) = Unit

                    // The response is closed to free its connection; failures and status codes are
                    // ignored.
                    override fun onResponse(call: Call, response: Response) = response.close()
                },
            )
        }
    }
}
