/*
 * Wraps the venue's info content in a full-width card, drawn as one lazy-list item by invoking an
 * instance inside an item scope.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.component.SbCard
import com.rensavan.feature.venue.api.dto.VenueDto

/** Full-width card showing the venue's info in the detail list. */
internal class VenueInfoItem(private val venue: VenueDto) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SbCard(modifier = Modifier.fillMaxWidth()) {
            // Everything shown inside the card comes from VenueInfoCardContent; this class only
            // adds the card frame.
            VenueInfoCardContent(
                venue = venue,
            )
        }
    }
}
