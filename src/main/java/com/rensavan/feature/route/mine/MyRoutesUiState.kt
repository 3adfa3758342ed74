/*
 * Immutable screen state with two route summary lists; defaults mean loading, both lists empty, no
 * error, and featureOff false.
 */
package com.rensavan.feature.route.mine

import com.rensavan.feature.route.api.dto.RouteSummaryDto

data class MyRoutesUiState(
    val loading: Boolean = true,
    val mine: List<RouteSummaryDto> = emptyList(),
    val favorites: List<RouteSummaryDto> = emptyList(),
    val error: String? = null,
    val featureOff: Boolean = false,
)
