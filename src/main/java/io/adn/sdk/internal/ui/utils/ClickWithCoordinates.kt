package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import io.adn.sdk.publisher.AdnClickElement

/** Calls onClick with element and the tap's position, in pixels from this element's top-left. */
internal fun Modifier.clickWithCoordinates(
    element: AdnClickElement,
    onClick: (element: AdnClickElement, x: Float, y: Float) -> Unit,
): Modifier = composed {
    // The gesture detector lives as long as element stays; it always calls the latest onClick.
    val currentOnClick by rememberUpdatedState(onClick)
    // Keyed on element, so a new element restarts the detector and taps never report a stale
    // element.
    pointerInput(element) {
        detectTapGestures { offset -> currentOnClick(element, offset.x, offset.y) }
    }
}
