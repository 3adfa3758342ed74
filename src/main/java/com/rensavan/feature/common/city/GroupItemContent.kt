package com.rensavan.feature.common.city

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Per-index content slot for the cities of one [group]. The [CityRow]
 * `onClick` passes the city at the supplied index to [onPick].
 */
private class GroupItemContent(
    private val group: CityGroup,
    private val selectedName: String,
    private val onPick: (CityEntry) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index counts within group.cities only and must stay below its size, or this lookup
        // throws.
        val city = group.cities[index]
        // Selection compares names only.
        CityRow(
            entry = city,
            selected = city.name == selectedName,
            onClick = { onPick(group.cities[index]) },
        )
    }
}
