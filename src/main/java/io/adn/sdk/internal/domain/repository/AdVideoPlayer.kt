package io.adn.sdk.internal.domain.repository

import android.view.View

/** A video player with the view that shows it; once released it is destroyed for good. */
internal interface AdVideoPlayer {
    val view: View
    val isDestroyed: Boolean

    fun play()

    fun pause()

    fun setMuted(isMuted: Boolean)

    /**
     * After release, isDestroyed is true and the player isn't used again.
     */
    fun release()
}
