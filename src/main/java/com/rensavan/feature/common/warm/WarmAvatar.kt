/*
 * Draws a circular avatar that shows the image at imageUrl when it is non-blank, and otherwise
 * shows the first character of name in white on the warm gradient. The optional ring is drawn
 * outside the circle, so it makes the avatar wider than size.
 */
package com.rensavan.feature.common.warm

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/** Circular avatar on the warm gradient, with an optional ring and an initial fallback. */
@Composable
fun WarmAvatar(
    imageUrl: String?,
    name: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    hasBorder: Boolean = false,
) {
    // The ring and its 5dp padding come before size(), so with a border the outer box grows by
    // 10dp; for example, size 40dp becomes 50dp overall, while the clipped gradient circle stays
    // 40dp.
    Box(
        modifier = modifier
            .then(
                if (hasBorder) {
                    Modifier
                        .border(2.dp, WarmColors.light.copy(alpha = 0.35f), CircleShape)
                        .padding(5.dp)
                } else Modifier,
            )
            .size(size)
            .clip(CircleShape)
            .background(WarmColors.gradient),
        contentAlignment = Alignment.Center,
    ) {
        // Null, empty and whitespace-only URLs all fall through to the initial fallback.
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = name,
                modifier = Modifier.size(size),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Leading spaces are trimmed and the case is kept, so "  ana" gives "a". A null or
            // blank name gives an empty string, which leaves a plain gradient circle.
            val initial = name?.trim()?.firstOrNull()?.toString() ?: ""
            // The font size scales with the avatar: 40dp gives 14.4sp.
            Text(
                text = initial,
                color = Color.White,
                fontSize = (size.value * 0.36f).sp,
                fontWeight = FontWeight.Black,
            )
        }
    }
}
