/*
 * Renders a horizontal row of budget preset buttons inside a lazy list item. The preset matching
 * the current state is highlighted, and taps are sent to the view model's setBudget.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbButton
import com.rensavan.design.generated.SbSpacingGenerated

@Composable
internal fun LazyItemScope.venueListFilters(
    ui: VenueListUiState,
    vm: VenueListViewModel,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
        // The items have no keys, so Compose tracks them by position, and ItemsNullContentType
        // gives every item a null content type.
        items(
            count = VENUE_BUDGET_PRESETS.size,
            key = null,
            contentType = ItemsNullContentType
        ) { index ->
            val opt = VENUE_BUDGET_PRESETS[index]
            // All three values must match. A preset with the same kind but different bounds stays
            // Ghost.
            val selected = ui.kind == opt.kind && ui.priceMin == opt.minFen && ui.priceMax == opt.maxFen
            // Remembered per preset and view model, so recompositions reuse the same click lambda.
            val onClick = remember(opt, vm) { { vm.setBudget(opt.kind, opt.minFen, opt.maxFen) } }
            SbButton(
                text = opt.label,
                onClick = onClick,
                variant = if (selected) SbButtonVariant.Primary else SbButtonVariant.Ghost,
            )
        }
    }
}
