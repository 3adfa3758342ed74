package com.rensavan.feature.common.city

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Locate-card slot.
 *
 * Shows [LocateCard] for the current [locate] state with its [footnote]
 * and optional [locateActions].
 */
private class LocateItemContent(
    private val locate: CityLocateUi,
    private val footnote: String,
    private val locateActions: (@Composable RowScope.(CityLocateUi) -> Unit)?,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // LocateCard receives all three values unchanged, a null locateActions included; the item
        // scope itself is never used.
        LocateCard(
            state = locate,
            footnote = footnote,
            locateActions = locateActions,
        )
    }
}
