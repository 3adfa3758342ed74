/*
 * Holds the route list screen's state, starting in loading with no results, no error and no sport
 * or distance filter.
 */
package com.rensavan.feature.route.list

import com.rensavan.feature.route.api.dto.RouteSummaryDto

data class RouteListUiState(
    val loading: Boolean = true,
    val items: List<RouteSummaryDto> = emptyList(),
    val error: String? = null,
    val featureOff: Boolean = false,
    val sport: String? = null,   // null = 全部运动
    val distMin: Int? = null,
    val distMax: Int? = null,
)
