/*
 * Places an empty FrameLayout in the composition as an anchor for the ad identified by uuid, gives
 * it to the caller and to a ViewVisibilityTracker, and ties the tracker's pause, resume and stop
 * to the lifecycle callbacks.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.View
import android.widget.FrameLayout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker

@Composable
internal fun AdTrackingView(
    uuid: String,
    modifier: Modifier,
    visibilityTracker: ViewVisibilityTracker,
    onViewAttached: (View) -> Unit,
    onVisiblePercentChanged: (Float) -> Unit,
    onViewDetached: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on uuid so a new ad gets a fresh, attached view, while recompositions keep the same one.
    val trackingView = remember(uuid) { FrameLayout(context) }

    // key(uuid) recreates the AndroidView when uuid changes, so its factory picks up the newly
    // remembered FrameLayout instead of keeping the old one.
    key(uuid) { AndroidView(factory = { trackingView }, modifier = modifier) }

    // Runs once per uuid, and the caller receives the view before tracking starts.
    LaunchedEffect(uuid) {
        onViewAttached(trackingView)
        visibilityTracker.start(trackingView, onVisiblePercentChanged)
    }

    // On dispose the tracker stops before onViewDetached is reported.
    ObserveLifecycle(
        onResume = { visibilityTracker.resume() },
        onPause = { visibilityTracker.pause() },
        onDispose = {
            visibilityTracker.stop()
            onViewDetached()
        }
    )
}
