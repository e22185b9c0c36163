package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress

/**
 * A bar along the bottom edge filled to the played share of the video (empty while the duration is
 * unknown). While playing it glides between the player's reports; otherwise it jumps to the value.
 */
@Composable
internal fun BoxScope.VideoProgressBar(
    config: AdProgressConfig,
    isPlaying: Boolean,
    progress: PlaybackProgress,
) {
    // Guards a zero duration, which would otherwise give NaN or infinity. Example: 3000 of 12000
    // ms gives 0.25.
    val played = if (progress.duration > 0) progress.currentPosition.toFloat() / progress.duration else 0f
    // The tween lasts one report interval, so each glide ends as the next report arrives; keep
    // REPORT_INTERVAL_MS equal to the players' PROGRESS_INTERVAL_MS.
    val fraction by animateFloatAsState(
        targetValue = played,
        animationSpec = if (isPlaying) tween(REPORT_INTERVAL_MS, easing = LinearEasing) else snap(),
        label = "videoProgress",
    )
    LinearProgressIndicator(
        progress = { fraction },
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth(),
    )
}

/** How often the players report progress while playing. */
private const val REPORT_INTERVAL_MS = 250
