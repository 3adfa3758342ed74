/*
 * Shows a venue's image URLs as a horizontally scrolling row of fixed-size, rounded, cropped
 * thumbnails. Tapping one writes its URL into the fullscreenImageUrl state the caller passes in,
 * so whatever reads that state can react; this code only sets that value and never resets it.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.venue.api.dto.VenueDto

@Composable
private fun VenueImageRow(
    venue: VenueDto,
    fullscreenImageUrl: MutableState<String?>,
) {
    // Lazy, so thumbnails are composed only as they scroll into view.
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // One item per URL: with no URLs the row is empty, and a repeated URL gets its own
        // thumbnail each time.
        items(venue.imageUrls) { url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .size(100.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                    // Tapping a thumbnail shows it fullscreen.
                    .clickable { fullscreenImageUrl.value = url },
                contentScale = ContentScale.Crop,
            )
        }
    }
}
