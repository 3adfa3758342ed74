/*
 * Renders the venue at the given index as a card, and a click opens that venue's detail.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rensavan.feature.venue.api.dto.VenueDto

@Composable
internal fun LazyItemScope.VenueListItemContent(
    items: List<VenueDto>,
    index: Int,
    onOpenDetail: (String) -> Unit,
) {
    val v = items[index]
    // Rebuilt only when the callback or the venue changes, so recompositions reuse the same click
    // handler.
    val onClick = remember(onOpenDetail, v) {
        OpenVenueDetailAction(onOpenDetail, v)
    }
    VenueCard(v, onClick)
}
