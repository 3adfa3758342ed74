/*
 * Shows the hot cities as a header over a full-width wrapping row of chips. The caller holds the
 * selection: selectedName and onPick pass straight through, so a tap only reports the chosen
 * CityEntry.
 */
package com.rensavan.feature.common.city

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.rensavan.design.generated.SbSpacingGenerated

/**
 * Hot-city section: a [SectionHeader] followed by a `spacedBy(sm)` wrapping
 * [FlowRow] of [HotCityChips].
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun HotSection(
    selectedName: String?,
    onPick: (CityEntry) -> Unit,
) {
    SectionHeader(text = "热门城市")
    // The same sm gap separates chips within a row and wrapped rows.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // Chips match selection by name, so a null or unmatched selectedName leaves every chip
        // unselected.
        HotCityChips(selectedName = selectedName, onPick = onPick)
    }
}
