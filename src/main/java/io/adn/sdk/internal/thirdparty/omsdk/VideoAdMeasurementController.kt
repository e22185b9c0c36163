/*
 * Adds OM media events to the base session controller: they are made in the session-created hook
 * before the session starts and cleared on stop, so progress, mute and click calls do nothing
 * outside a session.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.content.Context
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.media.InteractionType
import com.iab.omid.library.audiomob.adsession.media.MediaEvents
import com.iab.omid.library.audiomob.adsession.media.Position
import com.iab.omid.library.audiomob.adsession.media.VastProperties
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/**
 * Measures a native video with the OM SDK: loaded as non-skippable standalone media, then its media events:
 * start and each quartile once as playback passes them, volume changes on mute, and clicks.
 */
internal class VideoAdMeasurementController(context: Context) : OmAdMeasurementController(context) {
    private var mediaEvents: MediaEvents? = null
    private var firedMark = -1
    /**
     * Last volume reported, 0 or 1; start passes it so the start event carries the current mute
     * state.
     */
    private var volume = 1f

    override fun onSessionCreated(session: AdSession) {
        mediaEvents = MediaEvents.createMediaEvents(session)
    }

    override fun trackAdLoad() {
        adEvents?.loaded(VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE))
    }

    fun trackMute(isMuted: Boolean) {
        volume = if (isMuted) 0f else 1f
        mediaEvents?.volumeChange(volume)
    }

    fun trackPlaybackProgress(progress: PlaybackProgress) {
        val events = mediaEvents ?: return
        // Fires every mark up to the reached one in order: at 12 s of a 20 s video reachedMark is
        // 2, so start, first quartile and midpoint all fire in one call.
        while (firedMark < progress.reachedMark) {
            when (++firedMark) {
                // The OM start event takes the duration in seconds, so 30000 ms becomes 30.0.
                0 -> events.start(progress.duration / 1000f, volume)
                1 -> events.firstQuartile()
                2 -> events.midpoint()
                3 -> events.thirdQuartile()
                else -> events.complete()
            }
        }
    }

    fun trackAdClick() {
        mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }

    override fun stopSession() {
        super.stopSession()
        mediaEvents = null
    }
}
