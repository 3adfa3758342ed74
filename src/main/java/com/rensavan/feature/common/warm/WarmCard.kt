/*
 * Adds a card look to any modifier: a soft shadow, a rounded clip, a fill colour and a 1dp
 * hairline border, all using the same radius.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Card surface with soft shadow + hairline border. */
fun Modifier.warmCard(radius: Dp, color: Color = Color.White): Modifier {
    val shape = RoundedCornerShape(radius)
    // The shadow comes before clip() so it stays visible. The border comes after the background so
    // it is drawn on top of the fill.
    return this
        .shadow(
            elevation = 6.dp,
            shape = shape,
            ambientColor = WarmColors.shadowAmbient,
            spotColor = WarmColors.shadowSpot,
        )
        .clip(shape)
        .background(color)
        .border(1.dp, WarmColors.hairline, shape)
}
