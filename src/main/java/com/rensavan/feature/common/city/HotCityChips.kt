package com.rensavan.feature.common.city

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.rensavan.design.component.SbChip

/**
 * Body of the Hot-section [FlowRow]: one [SbChip] per hot city, the
 * chip matching [selectedName] shown as selected.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.HotCityChips(
    selectedName: String?,
    onPick: (CityEntry) -> Unit,
) {
    // Chips follow CityCatalog.hot order, and an empty hot list renders no chips.
    for (city in CityCatalog.hot) {
        // Selected on a name match alone; onPick gets the catalog entry for this chip.
        SbChip(
            label = city.name,
            selected = city.name == selectedName,
            onClick = { onPick(city) },
        )
    }
}
