/*
 * Draws one chip for the sport key at a given list index, labelled with the text venueSportLabel
 * derives from that key.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.design.component.SbChip
import com.rensavan.feature.venue.venueSportLabel

private class VenueCardChipContent(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, so the caller's item count has to match items.size.
        val sportKey = items[index]
        SbChip(
            label = venueSportLabel(sportKey),
        )
    }
}
