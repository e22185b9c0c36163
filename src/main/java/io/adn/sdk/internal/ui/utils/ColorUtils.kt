package io.adn.sdk.internal.ui.utils

import androidx.compose.ui.graphics.Color

/** A config colour, "#RRGGBB" or "#AARRGGBB", as a Compose Color. */
fun String.toColor(): Color = Color(android.graphics.Color.parseColor(this))
