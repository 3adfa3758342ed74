/*
 * Builds one equal-width option card per SkillLevel entry, in declaration order. The card whose
 * level equals the current filter state is marked selected, and a tap calls the view model's
 * selectLevel.
 */
package com.rensavan.feature.match.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.rensavan.feature.common.warm.WarmLevelBars
import com.rensavan.feature.common.warm.WarmOptionCard
import com.rensavan.feature.match.data.model.SkillLevel

private class SkillLevelOptionsRow(
    private val viewModel: FilterViewModel,
    private val state: State<FilterState>,
) {
    @Composable
    fun RowScope.content() {
        SkillLevel.entries.forEachIndexed { index, level ->
            val selected = state.value.skillLevel == level
            val onLevelClick = remember(viewModel, level) { { viewModel.selectLevel(level) } }
            WarmOptionCard(
                label = level.label,
                selected = selected,
                onClick = onLevelClick,
                modifier = Modifier.weight(1f),
            ) {
                // The bar level is the entry's declaration index plus one, so the first entry
                // passes 1 and the third passes 3. Reordering the enum changes these values.
                WarmLevelBars(level = index + 1, selected = selected)
            }
        }
    }
}
