/*
 * Lazy-list item for hot venues. It unwraps the venues State here, so the section gets a plain
 * HomeSectionState and recomposes whenever that value changes.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.HotVenuesItem(
    onOpenVenues: () -> Unit,
    onOpenVenue: (String) -> Unit,
    venues: State<HomeSectionState<VenueItem>>,
) {
    HotVenuesSection(
        state = venues.value,
        onSeeMore = onOpenVenues,
        onVenueClick = onOpenVenue,
    )
}
