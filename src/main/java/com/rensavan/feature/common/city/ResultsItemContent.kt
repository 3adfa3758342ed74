package com.rensavan.feature.common.city

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Search-results mode: the row content for one entry of [results].
 * Clicking the row passes that entry to [onPick].
 */
private class ResultsItemContent(
    private val results: List<CityEntry>,
    private val selectedName: String,
    private val onPick: (CityEntry) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below results.size; an item count that doesn't match the list throws here.
        val city = results[index]
        // Selection matches on name only, so entries sharing selectedName all appear selected.
        CityRow(
            entry = city,
            selected = city.name == selectedName,
            onClick = { onPick(results[index]) },
        )
    }
}
