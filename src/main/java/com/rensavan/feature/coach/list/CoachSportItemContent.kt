/*
 * Renders one sport filter chip per index from a (value, label) pair. The value is nullable, so an
 * entry with a null value is selected when uiState.sport is null.
 */
package com.rensavan.feature.coach.list

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.design.component.SbChip

/**
 * 运动项目筛选 LazyRow `items(...)` 的内容槽位:每项 (取值, 文案) 显示一个 Chip,
 * 点击后调 VM 的 setSportFilter。
 */
public class CoachSportItemContent(
    private val items: List<Pair<String?, String>>,
    private val vm: CoachListViewModel,
    private val uiState: State<CoachListUiState>,
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        val (value, label) = items[index]
        // == uses equals and counts two nulls as equal, so value null with sport null gives
        // selected true.
        val selected: Boolean = uiState.value.sport == value
        // The entry's value, null included, goes unchanged to setSportFilter.
        SbChip(label = label, selected = selected, onClick = { vm.setSportFilter(value) })
    }

}
