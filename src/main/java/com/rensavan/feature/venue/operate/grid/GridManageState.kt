/*
 * Holds the grid screen's state: day, court and cell lists for the selected date, plus loading,
 * mutation and feature-off flags.
 */
package com.rensavan.feature.venue.operate.grid

import com.rensavan.feature.venue.booking.api.dto.GridCourtDto
import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/**
 * Defaults describe the first load: loading, with no date chosen and empty lists.
 */
data class GridManageState(
    val loading: Boolean = true,
    val days: List<GridDayDto> = emptyList(),
    val selectedDate: String? = null,
    val courts: List<GridCourtDto> = emptyList(),
    val cells: List<OwnerGridCell> = emptyList(),
    val featureOff: Boolean = false,
    val mutating: Boolean = false,
    val errorToast: String? = null,
    /** Slot id awaiting close confirmation. */
    val confirmCloseSlotId: String? = null,
)
