package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.ui.common.design.compose.BubbleOverlay
import io.adn.sdk.internal.ui.common.design.compose.StoreOverlay
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.fullscreen.model.BubbleOverlayState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.delay

/**
 * The controls over a fullscreen scene: the store overlay for the promoted app, the bubble overlay
 * while one is shown, and the close control, which appears closeDelaySeconds after the scene shows.
 * The scene counts as shown from its first composition, and the app going to the background and
 * back is reported to the view model.
 */
@Composable
internal fun FullscreenAdSceneControls(
    viewModel: FullscreenVideoSceneViewModel,
    uiState: FullscreenSceneUiState,
) {
    var isCloseVisible by remember { mutableStateOf(false) }
    // Keyed on uuid: a new ad instance counts a new show and restarts the wait. Leaving the
    // composition cancels the delay, so the close control never appears then.
    LaunchedEffect(uiState.uuid) {
        viewModel.onSceneShow()
        delay(viewModel.closeDelaySeconds * SECOND_MILLIS)
        isCloseVisible = true
    }
    // Only foreground and background go to the view model; leaving the composition needs nothing
    // here.
    ObserveLifecycle(
        onResume = viewModel::onAppForeground,
        onPause = viewModel::onAppBackground,
        onDispose = {},
    )
    // Box draws later children on top: the store overlay, then the bubble, then the close control.
    Box(modifier = Modifier.fillMaxSize()) {
        StoreOverlay(
            onCtaClick = { viewModel.openClickUrl(AdnClickElement.StoreOverlay) },
            promotedApp = viewModel.promotedApp,
            ctaConfig = viewModel.ctaConfig,
        )
        val bubbleOverlayState = uiState.bubbleOverlayState
        val bubbleConfig = viewModel.bubbleConfig
        // The bubble needs both a Shown state and a bubble config; its position is the click that
        // opened it.
        if (bubbleOverlayState is BubbleOverlayState.Shown && bubbleConfig != null) {
            BubbleOverlay(
                position = bubbleOverlayState.position,
                promotedApp = viewModel.promotedApp,
                config = bubbleConfig,
                ctaText = viewModel.ctaConfig.text,
                onCtaClick = { viewModel.openClickUrl(AdnClickElement.BubbleOverlay) },
                onDismiss = viewModel::onBubbleDismiss,
            )
        }
        // A closeDelaySeconds of 0 shows it right after the first composition.
        if (isCloseVisible) {
            // Placeholder art: a dark round button with a word, readable over any video.
            Text(
                text = "Close",
                color = Color.White,
                fontSize = 12.sp,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable { viewModel.onClose() }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            )
        }
    }
}
