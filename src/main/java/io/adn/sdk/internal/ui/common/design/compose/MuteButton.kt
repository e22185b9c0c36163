package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig

/**
 * A round button in the top-left corner, named after what a tap does: "Unmute" on grey while muted,
 * "Mute" on blue while the sound plays. A tap calls onMuteToggle with the opposite of isMuted.
 * Immersive (fullscreen) screens keep it further from the edge.
 */
@Composable
internal fun BoxScope.MuteButton(
    config: AdMuteConfig,
    isImmersive: Boolean,
    isMuted: Boolean,
    onMuteToggle: (Boolean) -> Unit,
) {
    // Modifier order matters: the outer padding is a margin from the corner, outside the circle
    // and the tap area; the inner padding, after clickable, enlarges both the circle and the tap
    // area around the word.
    Text(
        text = if (isMuted) "Unmute" else "Mute",
        color = Color.White,
        fontSize = 12.sp,
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(if (isImmersive) 16.dp else 8.dp)
            .clip(CircleShape)
            .background(if (isMuted) Color(0xFF616161) else Color(0xFF1565C0))
            .clickable { onMuteToggle(!isMuted) }
            .padding(horizontal = 12.dp, vertical = 8.dp),
    )
}
