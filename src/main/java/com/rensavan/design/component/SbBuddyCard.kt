/*
 * Shows a fixed-width card with a large avatar, a name and an optional meta line, centred in a
 * column. The modifier chain is built step by step so that clip, background, an optional click
 * handler and inner padding apply in a set order.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

/** Buddy card — avatar + name + meta. */
@Composable
public fun SbBuddyCard(
    name: String,
    meta: String,
    modifier: Modifier = Modifier,
    avatar: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // The same shape feeds both clip and background, so the fill and any ripple share the rounded
    // corners.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    var m: Modifier = modifier
        .width(130.dp)
        .clip(shape)
        .background(SbColors.Neutral.surface, shape)
    // The click handler is added after the clip, so the ripple stays inside the corners. It comes
    // before the padding, so the whole card, padding included, takes taps.
    if (onClick != null) m = m.clickable { onClick() }
    m = m.padding(SbSpacingGenerated.md)

    Column(
        modifier = m,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The name is also passed as the avatar's fallback text for when no image URL is given.
        SbAvatar(imageUrl = avatar, size = SbAvatarSize.Lg, fallbackText = name)
        Text(name, style = SbTypeGenerated.bodyLg, color = SbColors.Neutral.ink, modifier = Modifier.padding(top = SbSpacingGenerated.sm))
        // An empty meta string drops the second line, so no 2dp gap is left under the name.
        if (meta.isNotEmpty()) {
            Text(meta, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
