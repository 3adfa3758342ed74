/*
 * Lays out three gender option cards in a row, each built from a target-gender value, an icon and
 * a label. A card is marked selected when its value equals the target gender in the current filter
 * state, and a tap calls the view model's selectTarget with that value. Every card gets weight 1f,
 * so all three share the row width equally.
 */
package com.rensavan.feature.match.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Female
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.Male
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.rensavan.feature.common.warm.WarmOptionCard
import com.rensavan.feature.common.warm.WarmOptionIcon
import com.rensavan.feature.match.data.model.TargetGender

private class GenderOptionsRow(
    private val viewModel: FilterViewModel,
    private val state: State<FilterState>,
) {
    @Composable
    fun RowScope.content() {
        listOf(
            Triple(TargetGender.SAME, Icons.Outlined.Female, "同性"),
            Triple(TargetGender.OPPOSITE, Icons.Outlined.Male, "异性"),
            Triple(TargetGender.ANY, Icons.Outlined.Group, "不限"),
        ).forEach { (value, icon, label) ->
            val selected = state.value.targetGender == value
            // The click lambda is keyed on viewModel and value, so the same instance is reused
            // across recompositions and rebuilt only when one of those changes.
            val onGenderClick = remember(viewModel, value) { { viewModel.selectTarget(value) } }
            WarmOptionCard(
                label = label,
                selected = selected,
                onClick = onGenderClick,
                modifier = Modifier.weight(1f),
            ) {
                WarmOptionIcon(icon = icon, selected = selected)
            }
        }
    }
}
