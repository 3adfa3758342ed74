/*
 * Renders a full-width, fixed-height promotional card filled with a two-color brand gradient,
 * showing a title and a dimmer subtitle. One rounded shape clips and paints the card, and the
 * modifier chain is built in stages: the caller's modifier, then size, clip and gradient, then an
 * optional click handler, then inner padding for the text column. Tap handling exists only when a
 * callback is passed.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Gradient banner with a title and subtitle; clickable only when [onClick] is given.
 */
@Composable
fun SbBanner(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // The same shape is used for clip and background so the gradient and any ripple share
    // identical corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // With no offsets given, the gradient runs from the top-left corner toward the bottom-right.
    val gradient =
        Brush.linearGradient(
            listOf(
                SbColors.Brand.primary,
                SbColors.Brand.primarySoft,
            ),
        )

    // The height is fixed at 118dp, so long titles or subtitles are cut off by the clip rather
    // than growing the card.
    val base =
        modifier
            .fillMaxWidth()
            .height(118.dp)
            .clip(shape)
            .background(gradient, shape)

    // Applying clickable after clip keeps the ripple inside the rounded shape, and before padding
    // makes the whole card, padding included, the tap target.
    val tappable = if (onClick != null) base.clickable(onClick = onClick) else base

    Column(
        modifier = tappable.padding(SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.surface,
        )
        // The subtitle uses the title's surface color at 92% opacity, slightly softer than the
        // title, with a small top gap.
        Text(
            text = subtitle,
            modifier = Modifier.padding(top = SbSpacingGenerated.xs),
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.surface.copy(alpha = 0.92f),
        )
    }
}
