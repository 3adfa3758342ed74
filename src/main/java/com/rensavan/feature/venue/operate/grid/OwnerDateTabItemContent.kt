/*
 * Shows each day as a chip labeled by ownerDateLabel, highlighted when its date string equals
 * selectedDate; tapping reports that date through onSelectDate.
 */
package com.rensavan.feature.venue.operate.grid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rensavan.design.component.SbChip
import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/**
 * Renders the date chip for one item of the owner's date tab row.
 */
class OwnerDateTabItemContent(
    private val items: List<GridDayDto>,
    private val selectedDate: String,
    private val onSelectDate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        // Remembering the click lambda keyed on onSelectDate and dto keeps one instance across
        // recompositions until either changes.
        SbChip(
            label = ownerDateLabel(dto.date),
            selected = dto.date == selectedDate,
            onClick = remember(onSelectDate, dto) { { onSelectDate(dto.date) } },
        )
    }
}
