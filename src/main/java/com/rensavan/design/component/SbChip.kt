package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Pill-shaped chip for filters and tags. Selected chips are solid brand primary with surface text;
 * unselected ones sit on the surface colour with a divider border. A null onClick makes a plain,
 * non-tappable tag.
 */
@Composable
fun SbChip(
    label: String,
    selected: Boolean = false,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)
    // Clip comes before background and clickable, so the fill and the ripple follow the pill.
    Text(
        text = label,
        modifier = modifier
            .clip(shape)
            .background(if (selected) SbColors.Brand.primary else SbColors.Neutral.surface, shape)
            .border(1.dp, if (selected) SbColors.Brand.primary else SbColors.Neutral.divider, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) SbColors.Neutral.surface else SbColors.Neutral.ink2,
        style = SbTypeGenerated.labelMd,
        maxLines = 1,
    )
}
