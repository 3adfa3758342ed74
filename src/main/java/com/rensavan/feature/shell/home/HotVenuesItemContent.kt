/*
 * Renders one tappable venue card: a fixed 196dp-wide column with a rounded cover area on top,
 * then the venue name and a meta line. Tapping anywhere on the card passes the venue's id to
 * onOpen, so the caller decides what opening means. The cover shows the remote image when coverUrl
 * is present and a tinted stadium icon otherwise.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stadium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors

@Composable
internal fun HotVenueCard(v: VenueItem, onOpen: (String) -> Unit) {
    // The clickable sits on the outer Column, so the cover and both text lines form a single tap
    // target that reports only v.id.
    Column(
        modifier = Modifier
            .width(196.dp)
            .clickable { onOpen(v.id) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 场馆主图；无图时显示占位 icon
        Box(
            modifier = Modifier
                .width(196.dp)
                .height(124.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(WarmColors.tint),
            contentAlignment = Alignment.Center,
        ) {
            // Reading coverUrl once into a local val lets the null check smart-cast it for
            // AsyncImage.
            val cover = v.coverUrl
            if (cover != null) {
                // Crop scales the image to fill the 196x124 box and trims the overflow, and the
                // clip on the Box rounds its corners.
                AsyncImage(
                    model = cover,
                    contentDescription = v.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // The placeholder is decorative, so it has no contentDescription; the name text
                // below still names the venue.
                Icon(
                    Icons.Filled.Stadium,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = WarmColors.primary,
                )
            }
        }
        // Name and meta are each held to one line with an ellipsis, so long text cannot make one
        // card taller than another.
        Text(
            v.name,
            modifier = Modifier.padding(top = 9.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Black,
            color = SbColors.Neutral.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            v.meta,
            fontSize = 12.sp,
            color = SbColors.Neutral.ink3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
