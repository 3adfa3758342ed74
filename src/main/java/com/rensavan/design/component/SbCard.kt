/*
 * Draws a rounded card. The caller's modifier is clipped to one corner shape and filled with the
 * neutral surface color. It becomes clickable only when onClick is given, and is then padded
 * before the content is placed at the top start.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated

@Composable
fun SbCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    padding: Dp = SbSpacingGenerated.lg,
    cornerRadius: Dp = SbRadiusGenerated.md,
    content: @Composable () -> Unit,
) {
    val shape = RoundedCornerShape(cornerRadius)
    // Clip comes before clickable so the press indication is drawn inside the rounded corners.
    var base = modifier
        .clip(shape)
        .background(SbColors.Neutral.surface, shape)
    if (onClick != null) {
        base = base.clickable(onClick = onClick)
    }
    // Padding is applied after clickable, so the padded margin is still part of the tappable area.
    Box(modifier = base.padding(padding), contentAlignment = Alignment.TopStart) {
        content()
    }
}
