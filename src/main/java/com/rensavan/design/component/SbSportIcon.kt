/*
 * Draws a tile 60dp wide: a rounded 54dp square in the caller's colour holds a 28dp icon, with a
 * centred label below it and an optional dimmer second line. The caller supplies the icon, the
 * fill colour and the text. The icon tint and both text colours come from the neutral palette, so
 * the icon artwork is always drawn in one ink colour.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Generic rounded sport tile (icon + label, optional secondary line). The artwork is
 * supplied by the caller as [icon].
 */
@Composable
fun SbSportIcon(
    label: String,
    background: Color,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    secondaryLabel: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // Child text is held to the 60dp width, so a long label wraps and makes the tile taller, not
    // wider. The click modifier is added only when onClick is non-null, so a tile without a
    // handler has no ripple and no click semantics.
    Column(
        modifier = modifier
            .width(60.dp)
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick)
                else Modifier,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipping comes before the background so the fill follows the rounded corners; in the
        // other order the square corners would show.
        Box(
            modifier = Modifier
                .size(54.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                .background(background),
            contentAlignment = Alignment.Center,
        ) {
            // A null description marks the icon as decorative, so screen readers announce only the
            // label text.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = SbColors.Neutral.ink2,
            )
        }
        Text(
            text = label,
            modifier = Modifier.padding(top = 6.dp),
            color = SbColors.Neutral.ink2,
            textAlign = TextAlign.Center,
            style = SbTypeGenerated.labelMd,
        )
        // Null leaves out the second line entirely; an empty string still adds an empty Text.
        if (secondaryLabel != null) {
            Text(
                text = secondaryLabel,
                color = SbColors.Neutral.ink3,
                textAlign = TextAlign.Center,
                style = SbTypeGenerated.labelMd,
            )
        }
    }
}
