package com.rensavan.feature.venue.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbPrimaryButton
import com.rensavan.design.generated.SbSpacingGenerated

@Composable
internal fun LazyItemScope.BudgetPresetRowItem(
    uiState: State<VenueListUiState>,
    vm: VenueListViewModel,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
        items(
            count = VENUE_BUDGET_PRESETS.size,
            key = null,
            contentType = ItemsNullContentType
        ) { index ->
            val opt = VENUE_BUDGET_PRESETS[index]
            // Highlights every preset whose key equals the current state's preset, so exactly one
            // shows as selected when preset keys are unique.
            val selected = opt.key == uiState.value.preset
            // Keyed on the option and view model, so each button keeps the same click lambda
            // across recompositions.
            val onClick = remember(opt, vm) { { vm.setBudgetPreset(opt) } }
            SbPrimaryButton(
                text = opt.label,
                onClick = onClick,
                variant = if (selected) SbButtonVariant.Primary else SbButtonVariant.Ghost,
            )
        }
    }
}
