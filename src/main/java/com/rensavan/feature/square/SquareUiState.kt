package com.rensavan.feature.square

import com.rensavan.feature.square.data.model.SquareFilters
import com.rensavan.feature.square.data.model.SquareUser

/**
 * Defaults describe the state before the first load: loading, no items, page 1, and no further
 * pages.
 */
data class SquareUiState(
    val loading: Boolean = true,
    val featureOff: Boolean = false,
    val items: List<SquareUser> = emptyList(),
    val hasMore: Boolean = false,
    val page: Int = 1,
    val filters: SquareFilters = SquareFilters(),
    // true when the user's location is available
    val hasLocation: Boolean = false,
    // the current user's own entry
    val me: SquareUser? = null,
    val error: String? = null,
)
