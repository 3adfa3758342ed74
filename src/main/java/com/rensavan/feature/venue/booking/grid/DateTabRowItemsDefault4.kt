package com.rensavan.feature.venue.booking.grid

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/** Item content of the date row: one chip per day, marked when it is the selected date. */
internal class DateTabRowItemsDefault4(
    val items: List<GridDayDto>,
    val selectedDate: String,
    val onSelectDate: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    public override fun invoke(scope: LazyItemScope, index: Int) {
      val day: GridDayDto = items.get(index = index)
      // Selection is plain string equality, so selectedDate must match the exact format of
      // day.date or no chip is marked.
      DateChip(date = day.date, selected = day.date == selectedDate, onClick = {
          onSelectDate.invoke(day.date)  
        })
    }
}
