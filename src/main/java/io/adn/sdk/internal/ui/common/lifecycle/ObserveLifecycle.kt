package io.adn.sdk.internal.ui.common.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Calls onResume and onPause as the hosting lifecycle resumes and pauses (onResume at once when it
 * is already resumed), and onDispose when this leaves the composition.
 */
@Composable
fun ObserveLifecycle(onResume: () -> Unit, onPause: () -> Unit, onDispose: () -> Unit) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is added once per owner, so it reads the latest callbacks through these states.
    val currentOnResume by rememberUpdatedState(onResume)
    val currentOnPause by rememberUpdatedState(onPause)
    val currentOnDispose by rememberUpdatedState(onDispose)
    // Keyed on the owner: a new owner moves the observer, and onDispose runs for the old one.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> currentOnResume()
                Lifecycle.Event.ON_PAUSE -> currentOnPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            currentOnDispose()
        }
    }
}
