package io.adn.sdk.internal.ui.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Measures which share of a view (0 to 1) is on screen, each time its window is about to draw,
 * and reports the share when it changes. While paused nothing is measured.
 */
class ViewVisibilityTracker {
    private var view: View? = null
    private var onVisiblePercentChanged: ((Float) -> Unit)? = null
    private var isPaused = false
    /**
     * -1 matches no real share, so the first measurement after start always reports, even 0.
     */
    private var lastPercent = -1f
    private val visibleRect = Rect()
    /**
     * Returning true lets the draw go ahead; measuring never cancels a frame.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        measure()
        true
    }

    fun start(view: View, onVisiblePercentChanged: (Float) -> Unit) {
        // Detaches the listener from any earlier view first, so one tracker follows one view at a
        // time.
        stop()
        this.view = view
        this.onVisiblePercentChanged = onVisiblePercentChanged
        view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        measure()
    }

    fun resume() {
        isPaused = false
        // Measures at once rather than waiting for the next draw.
        measure()
    }

    fun pause() {
        // lastPercent is kept, so resume reports only a share that changed while paused.
        isPaused = true
    }

    fun stop() {
        view?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        view = null
        onVisiblePercentChanged = null
        lastPercent = -1f
    }

    fun destroy() = stop()

    private fun measure() {
        val view = view ?: return
        if (isPaused) return
        val area = view.width * view.height
        // isShown is false for a view that is hidden or not attached to a window.
        val percent = if (area > 0 && view.isShown && view.getGlobalVisibleRect(visibleRect)) {
            // A 100×200 view with 100×50 of it on screen gives 0.25.
            visibleRect.width() * visibleRect.height() / area.toFloat()
        } else {
            0f
        }
        if (percent != lastPercent) {
            lastPercent = percent
            onVisiblePercentChanged?.invoke(percent)
        }
    }
}
