/*
 * Draws a full-width rounded card: a tinted square placeholder sits beside a title and a subtitle
 * made from the group name and count. The caller's modifier gets width, clip, background and an
 * optional click, and only then the inner padding, so the background and touch area cover the
 * whole card including its padding.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

@Composable
fun SbTopicCard(
    title: String,
    groupName: String,
    count: Int,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // One shape is shared by clip and background so the fill and the click ripple follow the same
    // corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    val withSize = modifier.fillMaxWidth()
    // Clipping comes before background and clickable, so both stay inside the rounded corners.
    val clipped = withSize
        .clip(shape)
        .background(SbColors.Neutral.surface, shape)
    // With a null onClick no clickable is added, so the card takes no taps and shows no ripple.
    val withClick = if (onClick != null) clipped.clickable { onClick() } else clipped

    Row(
        modifier = withClick.padding(SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 缩略图占位(芯片化色块)
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                .background(SbColors.Brand.secondary.copy(alpha = 0.12f)),
        )
        Column(modifier = Modifier.padding(start = SbSpacingGenerated.md)) {
            Text(text = title, color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
            // For example, groupName "跑步" and count 12 give "跑步 · 12 人讨论"; count is printed as is,
            // zero included.
            Text(
                text = "$groupName · $count 人讨论",
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
