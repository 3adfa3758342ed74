/*
 * Lays out a horizontal row of chips, one for each sport and label pair in VENUE_SPORT_FILTERS,
 * selects the chip whose sport equals ui.sport, and sends a tapped sport to vm.setSport.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.design.component.SbChip
import com.rensavan.design.generated.SbSpacingGenerated

@Composable
internal fun LazyItemScope.venueListSportFilters(
    ui: VenueListUiState,
    vm: VenueListViewModel,
) {
    androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(SbSpacingGenerated.sm)) {
        // No key or content type is given, so the row identifies items by their position.
        items(count = VENUE_SPORT_FILTERS.size, key = null, contentType = ({ null })) { index ->
            val (sport, label) = VENUE_SPORT_FILTERS[index]
            // Each chip recomposes when the chosen sport changes.
            val selected = ui.sport == sport
            SbChip(label = label, selected = selected, onClick = { vm.setSport(sport) })
        }
    }
}
