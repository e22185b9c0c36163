/*
 * Builds a speech-bubble outline: a rounded rectangle that fills the given size, with a small
 * curved tick hanging under the middle of its bottom edge. The path runs clockwise from the end of
 * the top-left corner. Each corner is a 90-degree arc inside a square whose side is twice the
 * corner radius. The result is returned as a generic path outline.
 */
package io.adn.sdk.internal.ui.common.design.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class BubbleShape(
    private val cornerRadiusDp: Dp,
    private val tickHeightDp: Dp
) : Shape {
    /**
     * The Dp values are converted with the supplied density on every call, so one instance scales
     * across screens. layoutDirection is ignored, so the tick's lean to the left is not mirrored
     * in right-to-left layouts.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val cornerRadius = with(density) { cornerRadiusDp.toPx() }
        val tickHeight = with(density) { tickHeightDp.toPx() }
        val centerX = size.width * 0.5f

        val path = Path().apply {
            moveTo(cornerRadius, 0f)
            lineTo(size.width - cornerRadius, 0f)
            arcTo(
                rect = Rect(
                    left = size.width - (cornerRadius * 2f),
                    top = 0f,
                    right = size.width,
                    bottom = cornerRadius * 2f
                ),
                startAngleDegrees = 270f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            lineTo(size.width, size.height - cornerRadius)
            arcTo(
                rect = Rect(
                    left = size.width - (cornerRadius * 2f),
                    top = size.height - (cornerRadius * 2f),
                    right = size.width,
                    bottom = size.height
                ),
                startAngleDegrees = 0f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            // The tick takes the bottom edge from centerX + 1.5·tick to centerX − 0.3·tick and
            // reaches tickHeight below size.height, outside the layout bounds. With tickHeight 10
            // and centerX 100, the edge runs to x 115, the tip lands at (95, height + 10) and the
            // return curve meets the edge at x 97.
            lineTo(centerX + tickHeight * 1.5f, size.height)
            // tick curving down below the bubble's bottom edge
            cubicTo(
                centerX + tickHeight * 0.6f, size.height,
                centerX, size.height + tickHeight * 0.9f,
                centerX - tickHeight * 0.5f, size.height + tickHeight
            )
            // curve from the tick's tip back up to the bottom edge
            quadraticBezierTo(
                centerX - tickHeight * 0.4f, size.height + tickHeight * 0.4f,
                centerX - tickHeight * 0.3f, size.height
            )
            lineTo(cornerRadius, size.height)
            arcTo(
                rect = Rect(
                    left = 0f,
                    top = size.height - (cornerRadius * 2f),
                    right = cornerRadius * 2f,
                    bottom = size.height
                ),
                startAngleDegrees = 90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            lineTo(0f, cornerRadius)
            arcTo(
                rect = Rect(
                    left = 0f,
                    top = 0f,
                    right = cornerRadius * 2f,
                    bottom = cornerRadius * 2f
                ),
                startAngleDegrees = 180f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            // The top-left arc already ends at the starting point (cornerRadius, 0), so close()
            // only seals the path.
            close()
        }
        return Outline.Generic(path)
    }
}
