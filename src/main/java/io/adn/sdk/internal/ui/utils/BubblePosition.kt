package io.adn.sdk.internal.ui.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import io.adn.sdk.internal.ui.common.model.ClickPosition
import kotlin.math.roundToInt

/**
 * Places the bubble so that the middle of its bottom edge, where its pointer is, sits at the
 * click, shifted as little as needed to stay inside the parent.
 */
fun Modifier.positionBubble(position: ClickPosition): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    layout(placeable.width, placeable.height) {
        // A click at x 300 on a 100-pixel-wide bubble gives x 250, which centres the pointer on
        // the click.
        val x = (position.x - placeable.width / 2f).roundToInt()
        val y = (position.y - placeable.height).roundToInt()
        // Clamping at 0 last keeps the top-left corner inside the parent even when the bubble is
        // larger than it.
        placeable.place(
            x.coerceAtMost(constraints.maxWidth - placeable.width).coerceAtLeast(0),
            y.coerceAtMost(constraints.maxHeight - placeable.height).coerceAtLeast(0)
        )
    }
}
