/*
 * Draws the budget chip for one LazyRow index. It reads the current bounds from uiState while
 * composing, so the chip recomposes when that state changes.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.design.component.SbChip

/**
 * 预算筛选 LazyRow `items(...)` 的内容槽位:每个预算预设显示一个 Chip,
 * 上下限都与当前筛选一致时为选中;点击后调 VM 的 setBudget。
 */
public class CoachBudgetItemContent(
    private val items: List<BudgetPreset>,
    private val vm: CoachListViewModel,
    private val uiState: State<CoachListUiState>,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val preset: BudgetPreset = items[index]
        // Both bounds must match. With a filter of 100..200, a preset of 100..300 stays
        // unselected.
        val selected: Boolean = ((uiState.value.priceMin == preset.minFen) && (uiState.value.priceMax == preset.maxFen))
        // The chip keeps no local toggle: its selection is always recomputed from uiState.
        SbChip(label = preset.label, selected = selected, onClick = { vm.setBudget(preset.minFen, preset.maxFen) })
    }

}
