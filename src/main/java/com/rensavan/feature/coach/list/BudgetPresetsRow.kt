/*
 * Shows a horizontal row of budget preset chips and a list of coach cards inside a lazy list. Each
 * chip works out its selected state from the shared UI state, and a click hands the preset's
 * bounds to the view model, which stores them and reloads. Coach cards pass only the coach id
 * outward when opened.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.coach.api.dto.CoachDto

class BudgetPresetsRow(
    private val ui: State<CoachListUiState>,
    private val vm: CoachListViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            items(
                items = COACH_BUDGET_PRESETS,
            ) { preset ->
                val state = ui.value
                FilterChip(
                    selected = state.priceMin == preset.minFen && state.priceMax == preset.maxFen,
                    onClick = { vm.setBudget(preset.minFen, preset.maxFen) },
                    label = { Text(preset.label) },
                )
            }
        }
    }
}

/**
 * Adds one item per coach, and each click reports that coach's id.
 */
fun LazyListScope.coachItems(
    coaches: List<CoachDto>,
    onOpenDetail: (String) -> Unit,
) {
    items(
        items = coaches,
    ) { coach ->
        CoachCard(
            coach,
            { onOpenDetail(coach.id) },
        )
    }
}
