/*
 * Lists each venue from a search response as a square-image row, with a subtitle built from
 * address and distance.
 */
package com.rensavan.feature.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.rensavan.feature.search.data.SearchResponseDto

@Composable
internal fun SearchVenueRows(
    result: SearchResponseDto,
    onOpenVenue: (venueId: String) -> Unit,
) {
    // Rows follow the order of result.venues, and an empty list draws nothing. Each click lambda
    // is remembered by callback and venue.
    result.venues.forEach { v ->
        SearchResultRow(
            title = v.name,
            subtitle = venueSubtitle(v.address, v.distanceM),
            avatarUrl = v.coverUrl,
            circular = false,
            onClick =
                remember(onOpenVenue, v) {
                    { onOpenVenue(v.venueId) }
                },
        )
    }
}
