/*
 * Builds a pill-shaped button with white text and optional white 18dp icons on either side. The
 * enabled flag switches three things together: the coloured shadow, the gradient versus the
 * disabled fill, and whether clicks are accepted. Modifier order matters here, because the shadow
 * comes before clip and the clip comes before the background and click handling.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated

/** Warm gradient pill button with optional leading and trailing icons. */
@Composable
fun WarmGradientButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 52.dp,
    trailingIcon: ImageVector? = null,
    fontSize: TextUnit = 15.5.sp,
    leadingIcon: ImageVector? = null,
) {
    // The same pill shape is used for the shadow, the clip and therefore the click ripple, so they
    // all follow one outline.
    val shape = RoundedCornerShape(SbRadiusGenerated.pill)
    Row(
        modifier = modifier
            .then(
                if (enabled) {
                    // The shadow is added before clip(); if it came after, the clip would cut it
                    // off. A disabled button has no shadow at all.
                    Modifier.shadow(
                        elevation = 10.dp,
                        shape = shape,
                        ambientColor = WarmColors.primary.copy(alpha = 0.20f),
                        spotColor = WarmColors.primary.copy(alpha = 0.55f),
                    )
                } else Modifier,
            )
            .clip(shape)
            .then(
                if (enabled) Modifier.background(WarmColors.gradient)
                else Modifier.background(SbColors.Functional.disabled),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .height(height)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icons have no content description, so accessibility services announce only the
        // button text.
        if (leadingIcon != null) {
            Icon(leadingIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
        }
        // The text stays white in both states, so only the background shows that the button is
        // disabled.
        Text(text, color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Black)
        if (trailingIcon != null) {
            Icon(trailingIcon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
        }
    }
}
