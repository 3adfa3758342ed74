/*
 * Renders a square, clickable card with an icon, a title and a subtitle stacked in its top-start
 * corner. The tone sets the fill colour and, separately, whether the content is drawn in the light
 * surface colour or in ink. Only the Neutral tone adds a border. Taps anywhere on the card go to
 * onClick.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** 首页功能地图 */
@Composable
fun SbHomeFeatureCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    tone: HomeCardTone,
    highlighted: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each tone has one fill colour. The two tint tones use sport colours instead of brand
    // colours.
    val background = when (tone) {
        HomeCardTone.Primary -> SbColors.Brand.primarySoft
        HomeCardTone.Secondary -> SbColors.Brand.secondarySoft
        HomeCardTone.Neutral -> SbColors.Neutral.surface
        HomeCardTone.WarmTint -> SbColors.Sport.fitness
        HomeCardTone.CoolTint -> SbColors.Sport.water
    }
    // Only Primary and Secondary draw their content in the surface colour. Neutral and both tints
    // use ink.
    val foreground = if (tone == HomeCardTone.Primary || tone == HomeCardTone.Secondary) {
        SbColors.Neutral.surface
    } else {
        SbColors.Neutral.ink
    }
    // One shape is shared by the clip, the background and the border, so the fill, the outline and
    // the ripple all follow the same corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // aspectRatio(1f) makes the height match the width that the caller's modifier allows. For
    // example, a 160dp width gives a 160dp tall card. clickable comes after clip, so the ripple
    // stays inside the rounded shape.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(shape)
            .background(background, shape)
            .then(
                if (tone == HomeCardTone.Neutral) {
                    // Neutral is filled with the surface colour, so it alone gets a 1dp
                    // divider-coloured border.
                    Modifier.border(1.dp, SbColors.Neutral.divider, shape)
                } else {
                    Modifier
                },
            )
            .clickable(onClick = onClick),
    ) {
        // The content is pinned to the top-start. Long text grows downward and is clipped by the
        // square bounds, and the card does not resize.
        Column(
            modifier = Modifier
                .padding(SbSpacingGenerated.lg)
                .align(Alignment.TopStart),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // With a null description, accessibility services read only the two texts.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = foreground,
            )
            Text(
                text = title,
                color = foreground,
                style = SbTypeGenerated.titleMd,
            )
            Text(
                text = subtitle,
                color = foreground,
                style = SbTypeGenerated.bodyMd,
            )
        }
    }
}
