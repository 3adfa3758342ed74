/*
 * Draws one list entry as a chip whose label comes from passing that entry's string to
 * venueSportLabel.
 */
package com.rensavan.feature.venue.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.design.component.SbChip
import com.rensavan.feature.venue.venueSportLabel

private class VenueSportLabelItem(
    private val items: List<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val s = items[index]
        SbChip(
            label = venueSportLabel(s),
        )
    }
}
