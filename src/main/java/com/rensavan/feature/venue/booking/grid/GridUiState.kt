package com.rensavan.feature.venue.booking.grid

import com.rensavan.feature.venue.booking.api.dto.GridCourtDto
import com.rensavan.feature.venue.booking.api.dto.GridDayDto

/**
 * Grid 页单场所的全部状态。一次性字段(loading / featureOff)和可变字段(selected / submitting)
 * 都放在这里。
 */
data class GridUiState(
    val loading: Boolean = true,
    val days: List<GridDayDto> = emptyList(),
    val selectedDate: String? = null,
    val courts: List<GridCourtDto> = emptyList(),
    val cells: List<GridCell> = emptyList(),
    val selected: List<GridCell> = emptyList(),
    val featureOff: Boolean = false,
    val submitting: Boolean = false,
    /**
     * 退款规则数字,默认 24h / 50%。
     */
    val refundFullHours: Int = 24,
    val refundPartialPct: Int = 50,
    /** 一次性 toast。 */
    val errorToast: String? = null,
)
