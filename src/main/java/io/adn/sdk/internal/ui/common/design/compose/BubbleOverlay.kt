/*
 * Shows a dimmed full-screen scrim with a small promotional bubble placed at a click position,
 * drawn as either a card or a pill. The config-based BubbleOverlay turns the domain config and app
 * state into plain strings and colors, then calls the explicit-parameter overload. That overload
 * picks CardBubble or PillBubble by template. Each of those sizes and positions a Box with
 * positionBubble, adds bubbleAnimationModifier and renders the matching content composable. A tap
 * on the scrim calls onDismiss, the bubble content puts its own tap handler above the scrim's, and
 * the CTA button calls onCtaClick.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.adn.sdk.internal.domain.model.ad.AdBubbleConfig
import io.adn.sdk.internal.domain.model.ui.BubbleAnimation
import io.adn.sdk.internal.domain.model.ui.BubbleTemplate
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.model.PromotedAppUiState
import io.adn.sdk.internal.ui.utils.positionBubble
import io.adn.sdk.internal.ui.utils.toColor

@Composable
fun BubbleOverlay(
    position: ClickPosition,
    promotedApp: PromotedAppUiState,
    config: AdBubbleConfig,
    ctaText: String,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // A missing app name becomes an empty string, so the title row still renders, just blank.
    // Every color field of the config goes through toColor before it reaches the drawing code, so
    // nothing below handles the raw config values.
    BubbleOverlay(
        template = config.template,
        position = position,
        appName = promotedApp.name.orEmpty(),
        subtitle = config.text,
        iconUrl = promotedApp.iconUrl,
        ctaText = ctaText,
        color = config.color.toColor(),
        textColor = config.textColor.toColor(),
        ctaColor = config.ctaColor.toColor(),
        ctaTextColor = config.ctaTextColor.toColor(),
        animation = config.animation,
        onCtaClick = onCtaClick,
        onDismiss = onDismiss
    )
}

@Composable
fun BubbleOverlay(
    template: BubbleTemplate,
    position: ClickPosition,
    appName: String,
    subtitle: String,
    iconUrl: String?,
    ctaText: String,
    color: Color,
    textColor: Color,
    ctaColor: Color,
    ctaTextColor: Color,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // The 40% black fill and the tap detector cover the whole screen. The Unit key keeps the same
    // gesture detector running across recompositions instead of restarting it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .pointerInput(Unit) {
                detectTapGestures(onTap = { onDismiss() })
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Both branches pass the same arguments. They differ only in each bubble's default width
        // (240dp for the card, 300dp for the pill) and in which content composable draws it.
        when (template) {
            BubbleTemplate.Card -> {
                CardBubble(
                    position = position,
                    appName = appName,
                    subtitle = subtitle,
                    ctaText = ctaText,
                    iconUrl = iconUrl,
                    color = color,
                    textColor = textColor,
                    ctaColor = ctaColor,
                    ctaTextColor = ctaTextColor,
                    animation = animation,
                    onCtaClick = onCtaClick
                )
            }

            BubbleTemplate.Pill -> {
                PillBubble(
                    position = position,
                    appName = appName,
                    subtitle = subtitle,
                    ctaText = ctaText,
                    iconUrl = iconUrl,
                    color = color,
                    textColor = textColor,
                    ctaColor = ctaColor,
                    ctaTextColor = ctaTextColor,
                    animation = animation,
                    onCtaClick = onCtaClick
                )
            }
        }
    }
}

/**
 * The width default applies because BubbleOverlay never passes a width.
 */
@Composable
private fun CardBubble(
    position: ClickPosition,
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    color: Color,
    textColor: Color,
    ctaColor: Color,
    ctaTextColor: Color,
    width: Dp = 240.dp,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit
) {
    // Modifier order matters here. Position comes first, then the fixed width, then the animation,
    // so the animation acts on the already placed and sized bubble.
    Box(
        modifier = Modifier
            .positionBubble(position)
            .width(width)
            .then(bubbleAnimationModifier(animation)),
        contentAlignment = Alignment.TopStart
    ) {
        CardBubbleContent(
            appName = appName,
            subtitle = subtitle,
            ctaText = ctaText,
            iconUrl = iconUrl,
            color = color,
            textColor = textColor,
            ctaColor = ctaColor,
            ctaTextColor = ctaTextColor,
            onCtaClick = onCtaClick
        )
    }
}

@Composable
private fun PillBubble(
    position: ClickPosition,
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    color: Color,
    textColor: Color,
    ctaColor: Color,
    ctaTextColor: Color,
    width: Dp = 300.dp,
    animation: BubbleAnimation,
    onCtaClick: () -> Unit
) {
    // Same placement chain as CardBubble, but with the 300dp default width.
    Box(
        modifier = Modifier
            .positionBubble(position)
            .width(width)
            .then(bubbleAnimationModifier(animation)),
        contentAlignment = Alignment.TopStart
    ) {
        PillBubbleContent(
            appName = appName,
            subtitle = subtitle,
            ctaText = ctaText,
            iconUrl = iconUrl,
            color = color,
            textColor = textColor,
            ctaColor = ctaColor,
            ctaTextColor = ctaTextColor,
            onCtaClick = onCtaClick
        )
    }
}

@Composable
fun CardBubbleContent(
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    color: Color,
    textColor: Color,
    ctaColor: Color,
    ctaTextColor: Color,
    onCtaClick: () -> Unit,
) {
    // Rounded corners of 20dp plus a 12dp tick on the bubble outline.
    val shape = BubbleShape(
        cornerRadiusDp = 20.dp,
        tickHeightDp = 12.dp,
    )

    // The gradient runs from 85% opacity to fully opaque. With no start or end given, Compose's
    // linearGradient spans from the top-left to the bottom-right of the drawn area.
    val brush = Brush.linearGradient(
        listOf(
            color.copy(alpha = .85f),
            color.copy(alpha = 1f),
        )
    )

    // Background and border come before padding, so they cover the full bubble and the 14dp inset
    // applies only to the children.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(brush, shape)
            .border(1.dp, Color.White.copy(alpha = 0.2f), shape)
            .padding(14.dp)
            // Consume taps so they don't dismiss the overlay
            .pointerInput(Unit) {
                detectTapGestures(onTap = { })
            },
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(11.dp))
            )
            Spacer(Modifier.width(10.dp))
            // The weight gives this column whatever width is left after the icon. Example: 240dp
            // bubble − 28dp padding − 40dp icon − 10dp spacer = 162dp for the text.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = appName,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The check is for blank, not empty, so a whitespace-only subtitle is skipped
                // along with its 3dp spacer, and the card gets shorter.
                if (!subtitle.isBlank()) {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = subtitle,
                        color = textColor.copy(alpha = .8f),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            }
        }

        // The button spans the card's inner width. CircleShape gives it fully rounded ends
        // whatever its height.
        Button(
            onClick = onCtaClick,
            modifier = Modifier.fillMaxWidth(),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = ctaColor,
                contentColor = ctaTextColor,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 11.dp),
        ) {
            Text(
                ctaText,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

@Composable
fun PillBubbleContent(
    appName: String,
    subtitle: String,
    ctaText: String,
    iconUrl: String?,
    color: Color,
    textColor: Color,
    ctaColor: Color,
    ctaTextColor: Color,
    onCtaClick: () -> Unit,
) {
    // On a row much wider than it is tall, CircleShape produces a capsule with semicircular ends.
    val shape = CircleShape

    // The fill uses a fixed 95% opacity instead of the card's gradient. The small 4dp vertical
    // padding keeps the pill close to the height of its tallest child.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = .95f), shape)
            .border(1.dp, Color.White.copy(alpha = .2f), shape)
            .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 4.dp)
            // Consume taps so they don't dismiss the overlay
            .pointerInput(Unit) {
                detectTapGestures(onTap = { })
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = iconUrl,
            contentDescription = null,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
        )
        Spacer(Modifier.width(10.dp))
        // Unweighted children of a Row, including the CTA button, are measured before this
        // weighted column. The text therefore gets only the leftover width: 300dp − 20dp padding −
        // 38dp icon − 10dp − 8dp spacers = 224dp, minus the button's width.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center
        ) {
            // Setting the line height equal to the 14sp font size removes extra leading, which
            // keeps the two text lines compact inside the short pill.
            Text(
                text = appName,
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Unlike the card, the subtitle here is limited to one line and uses a line height
            // (11sp) smaller than its font size (12sp), so the text block stays shorter.
            if (subtitle.isNotBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = subtitle,
                    color = textColor.copy(alpha = .7f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 11.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // This button has no fillMaxWidth. Its width comes from its text plus 22dp of horizontal
        // padding on each side, and the text column fills whatever space is left.
        Button(
            onClick = onCtaClick,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = ctaColor,
                contentColor = ctaTextColor,
            ),
            contentPadding = PaddingValues(horizontal = 22.dp, vertical = 8.dp),
        ) {
            Text(
                ctaText,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
