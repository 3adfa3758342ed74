/*
 * Shows one chip per RouteSportType entry in a row that wraps, spaced by the xs token both ways.
 * The caller owns the selection and gets each tap back through onSelect.
 */
package com.rensavan.feature.route.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.component.SbChip
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.route.data.model.RouteSportType

@Composable
fun RouteSportChips(
    selected: String?,
    onSelect: (RouteSportType) -> Unit,
    modifier: Modifier = Modifier,
) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        for (type in RouteSportType.entries) {
            SbChip(
                label = type.label,
                selected = selected == type.name,
                onClick = { onSelect(type) },
            )
        }
    }
}
