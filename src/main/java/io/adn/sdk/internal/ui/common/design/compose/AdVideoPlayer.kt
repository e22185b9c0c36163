package io.adn.sdk.internal.ui.common.design.compose

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import io.adn.sdk.internal.domain.repository.AdVideoPlayer

/**
 * Hosts the view of the player that factory creates, once per uuid; playback and mute follow play and
 * isMuted. Immersive (fullscreen) playback is drawn on black. Leaving the composition releases the player,
 * unless releaseOnDispose is false for a player that its owner keeps for reuse.
 */
@Composable
internal fun AdVideoPlayer(
    modifier: Modifier,
    uuid: String,
    factory: (Context) -> AdVideoPlayer,
    play: Boolean,
    isMuted: Boolean,
    isImmersive: Boolean,
    releaseOnDispose: Boolean = true,
) {
    val context = LocalContext.current
    // There is one player per uuid: a new uuid creates another, and the dispose effect releases
    // the old one.
    val player = remember(uuid) { factory(context) }
    // key(player) builds a new AndroidView for a new player, because the view factory runs only
    // once per AndroidView.
    key(player) {
        AndroidView(
            factory = {
                // A reused player's view may still sit in the host it had before.
                (player.view.parent as? ViewGroup)?.removeView(player.view)
                player.view
            },
            modifier = modifier.background(if (isImmersive) Color.Black else Color.Transparent),
        )
    }
    // This reruns when play changes or the player is replaced, so a new player takes the current
    // play state.
    LaunchedEffect(player, play) {
        if (play) player.play() else player.pause()
    }
    LaunchedEffect(player, isMuted) {
        player.setMuted(isMuted)
    }
    // Because it is keyed on the player, this also runs when the uuid changes, not only on leaving
    // the composition.
    DisposableEffect(player) {
        onDispose {
            if (releaseOnDispose) player.release()
        }
    }
}
