/*
 * Turns a BubbleAnimation into the bubble's Modifier. None adds nothing, and Pop scales the
 * content once from zero to full size when it enters the composition.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation

/** Pop grows the bubble out of its pointer, the middle of its bottom edge, with a small bounce. */
@Composable
internal fun bubbleAnimationModifier(animation: BubbleAnimation): Modifier = when (animation) {
    BubbleAnimation.None -> Modifier
    BubbleAnimation.Pop -> {
        // Remembered so that a recomposition keeps the current scale instead of starting again
        // from 0.
        val scale = remember { Animatable(0f) }
        // Keyed on Unit, so the spring runs once each time this enters the composition.
        LaunchedEffect(Unit) {
            scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy))
        }
        Modifier.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
            transformOrigin = TransformOrigin(0.5f, 1f)
        }
    }
}
