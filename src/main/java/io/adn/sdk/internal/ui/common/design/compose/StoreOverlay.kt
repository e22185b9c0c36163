/*
 * Shows an app-promotion card inside a Box. After a delay it slides up with an icon, a name, a
 * description and a call-to-action button, and it can be dismissed by dragging it down. The first
 * overload turns a PromotedAppUiState and an AdCtaConfig into plain strings and colors, then
 * forwards them to the second overload. The second overload holds the visibility flag: a launched
 * effect sets it to true, and a drag past the threshold sets it back to false before onDismiss is
 * called. The drag offset lives in an Animatable that each modified element remembers for itself.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.utils.UIConstants
import io.adn.sdk.internal.ui.utils.toColor

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
internal fun BoxScope.StoreOverlay(
    delayBeforeDisplay: Double = 1.0,
    isDismissable: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    padding: PaddingValues = UIConstants.STORE_PADDING,
    promotedApp: PromotedAppUiState,
    ctaConfig: AdCtaConfig
) {
    // The icon and the CTA colors are resolved again on every recomposition, before the call is
    // forwarded.
    StoreOverlay(
        delayBeforeDisplay = delayBeforeDisplay,
        isDismissable = isDismissable,
        onCtaClick = onCtaClick,
        onDismiss = onDismiss,
        alignment = alignment,
        padding = padding,
        name = promotedApp.name,
        icon = promotedApp.icon(),
        description = promotedApp.description,
        ctaText = ctaConfig.text,
        ctaColor = ctaConfig.color.toColor(),
        ctaTextColor = ctaConfig.textColor.toColor()
    )
}

@Composable
internal fun BoxScope.StoreOverlay(
    delayBeforeDisplay: Double = 1.0,
    isDismissable: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    padding: PaddingValues = UIConstants.STORE_PADDING,
    name: String?,
    icon: String?,
    description: String?,
    ctaText: String,
    ctaColor: Color,
    ctaTextColor: Color
) {
    // Starts as false so that the first display plays the enter animation and does not appear
    // already shown.
    var isVisible by remember { mutableStateOf(false) }
    // One fixed height sizes the card and also sets the drag distance needed to dismiss it.
    val containerHeight = 68.dp

    // The effect is keyed on Unit, so it runs once each time this enters composition. Later
    // changes to delayBeforeDisplay do not restart it.
    LaunchedEffect(Unit) {
        // Seconds are scaled by SECOND_MILLIS, and toLong truncates any fractional milliseconds.
        delay((delayBeforeDisplay * SECOND_MILLIS).toLong())
        isVisible = true
    }

    // The `{ it }` lambdas offset the slide by the content's full height, so the card enters from
    // just below its own bounds and leaves to the same place.
    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier
            .align(alignment)
            .padding(padding),
        enter = slideInVertically(animationSpec = tween(800)) { it }, // Entrée du bas
        exit = slideOutVertically(animationSpec = tween(500)) { it }  // Sortie vers le bas
    ) {

        // Setting isVisible to false first starts the exit animation, and then the caller's
        // onDismiss runs.
        val dismissModifier = if (isDismissable) {
            Modifier.dragDismissable(
                containerHeight = containerHeight,
                onDismiss = {
                    isVisible = false
                    onDismiss()
                }
            )
        } else {
            Modifier
        }

        // Modifier order matters. The drag offset comes before clip and background, so the rounded
        // gray card moves as one piece.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(containerHeight)
                .then(dismissModifier)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.LightGray.copy(alpha = 0.9f))
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AsyncImage(
                    model = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(8.dp))
                )
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the text column only the width that remains after the icon and
                // the button. Long names and descriptions are then cut with an ellipsis instead of
                // pushing the button out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    // A null name is shown as empty text, which keeps the row layout unchanged.
                    Text(
                        text = name ?: "",
                        color = Color.Black,
                        fontSize = 17.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        text = description ?: "",
                        color = Color.DarkGray,
                        fontSize = 14.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = onCtaClick,
                    shape = RoundedCornerShape(17.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ctaColor,
                        contentColor = ctaTextColor
                    )
                ) {
                    Text(
                        text = ctaText,
                        color = ctaTextColor,
                        fontSize = UIConstants.TEXT_BUTTON_TEXT_SIZE,
                    )
                }
            }
        }
    }
}

/**
 * composed gives each element that uses this modifier its own remembered Animatable and coroutine
 * scope.
 */
private fun Modifier.dragDismissable(
    containerHeight: Dp,
    dismissThresholdFraction: Float = 0.5f,
    onDismiss: () -> Unit
): Modifier = composed {
    val offsetY = remember { Animatable(0f) }
    // The height is converted to pixels at the current density. For example, at density 2.0, 68dp
    // becomes 136px, and the default threshold is 68px.
    val containerHeightPx = with(LocalDensity.current) { containerHeight.toPx() }
    val dismissThresholdPx = containerHeightPx * dismissThresholdFraction
    val coroutineScope = rememberCoroutineScope()

    // The offset lambda reads offsetY during placement, so the card follows the finger without
    // recomposing.
    offset { IntOffset(0, offsetY.value.roundToInt()) }
        .pointerInput(Unit) {
            // Drag down past the threshold slides the overlay out and dismisses it; otherwise it snaps back
            detectVerticalDragGestures(
                onDragEnd = {
                    coroutineScope.launch {
                        // With the numbers above, a release at 80px slides the card to 136px and
                        // then dismisses it, while a release at 50px animates it back to 0.
                        if (offsetY.value > dismissThresholdPx) {
                            // animateTo suspends until the slide finishes, so onDismiss runs only
                            // after the card has left its resting place.
                            offsetY.animateTo(containerHeightPx)
                            onDismiss()
                        } else {
                            offsetY.animateTo(0f)
                        }
                    }
                },
                onVerticalDrag = { change, dragAmount ->
                    change.consume()
                    coroutineScope.launch {
                        // The clamp at zero keeps an upward drag from lifting the card above where
                        // it rests. Each drag delta is applied with snapTo in its own launched
                        // coroutine.
                        offsetY.snapTo((offsetY.value + dragAmount).coerceAtLeast(0f))
                    }
                }
            )
        }
}
