/*
 * Holds what both player views share: the layout of their single surface, the progress polling
 * loop and the release guard. Subclasses supply the position through currentProgress and free the
 * player in releasePlayer. They call setVideoSize once the video's size is known and
 * setProgressUpdates when playback starts or stops.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.domain.repository.AdVideoPlayer
import io.adn.sdk.publisher.AdnMediaScaleMode
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The view of a video player: one video surface, centred and sized to the video's aspect ratio by the scale
 * mode, and progress reports every [PROGRESS_INTERVAL_MS] while playback runs. Release is done once.
 */
internal abstract class VideoPlayerLayout(
    context: Context,
    private val scaleMode: AdnMediaScaleMode,
    private val onProgressChanged: (PlaybackProgress) -> Unit,
) : FrameLayout(context), AdVideoPlayer {
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Bound to the main looper, so each tick queries the player on the UI thread.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Each run reports and then reposts itself, so ticks continue until the runnable is removed.
     * The first report comes as soon as it is posted.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            reportProgress()
            progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    override val view: View get() = this

    final override var isDestroyed = false
        private set

    protected abstract fun currentProgress(): PlaybackProgress

    protected abstract fun releasePlayer()

    protected fun reportProgress() = onProgressChanged(currentProgress())

    protected fun setProgressUpdates(enabled: Boolean) {
        // Removing first keeps at most one tick queued, even when updates are enabled twice in a
        // row.
        progressHandler.removeCallbacks(progressTicker)
        if (enabled) progressHandler.post(progressTicker)
    }

    protected fun setVideoSize(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    /**
     * isDestroyed is set before the player is freed, and the play methods check it, so a late play
     * does nothing.
     */
    final override fun release() {
        if (isDestroyed) return
        isDestroyed = true
        setProgressUpdates(false)
        releasePlayer()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        var childWidth = width
        var childHeight = height
        // While the video size is unknown or zero, the surface fills the whole layout.
        if (videoWidth > 0 && videoHeight > 0) {
            val scaleX = width.toFloat() / videoWidth
            val scaleY = height.toFloat() / videoHeight
            // For example, with a 1080x1920 layout and a 1920x1080 video, scaleX is 0.5625 and
            // scaleY is about 1.78. Fit takes the smaller value and gives a 1080x608 surface,
            // while Crop takes the larger and gives about 3413x1920.
            val scale = if (scaleMode == AdnMediaScaleMode.Crop) max(scaleX, scaleY) else min(scaleX, scaleY)
            childWidth = (videoWidth * scale).roundToInt()
            childHeight = (videoHeight * scale).roundToInt()
        }
        // Only the first child is sized and placed; each subclass adds exactly one surface view.
        getChildAt(0)?.measure(
            MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY),
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val child = getChildAt(0) ?: return
        // A child larger than the layout gets a negative offset, so Crop trims equal amounts from
        // both sides; for example, (1080 - 3413) / 2 gives -1166.
        val childLeft = (width - child.measuredWidth) / 2
        val childTop = (height - child.measuredHeight) / 2
        child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 250L
    }
}
