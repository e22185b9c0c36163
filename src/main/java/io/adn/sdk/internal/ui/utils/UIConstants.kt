/*
 * Fixed sizes shared by SDK screens: store padding and text-button font size.
 */
package io.adn.sdk.internal.ui.utils

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object UIConstants {
    val STORE_PADDING = PaddingValues(horizontal = 16.dp, vertical = 24.dp)
    val TEXT_BUTTON_TEXT_SIZE = 14.sp
}
