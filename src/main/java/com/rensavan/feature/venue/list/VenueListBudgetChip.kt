/*
 * Draws the budget preset chip at a list index, and a click passes the preset's kind and fen
 * bounds to vm.setBudget.
 */
package com.rensavan.feature.venue.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.design.component.SbChip

private class VenueListBudgetChip(
    private val items: List<BudgetPreset>,
    private val vm: VenueListViewModel,
    private val uiState: State<VenueListUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val preset = items[index]
        // The chip is selected only when kind, priceMin and priceMax all equal the preset's, so a
        // state with the same kind but a different priceMax leaves it unselected.
        val selected = uiState.value.kind == preset.kind && uiState.value.priceMin == preset.minFen && uiState.value.priceMax == preset.maxFen
        SbChip(label = preset.label, selected = selected, onClick = { vm.setBudget(preset.kind, preset.minFen, preset.maxFen) })
    }
}
