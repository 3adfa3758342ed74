/*
 * Immutable state for the route edit screen: loading and saving flags, the fetched route and
 * editable form fields.
 */
package com.rensavan.feature.route.edit

import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.data.model.RouteSportType

/**
 * Defaults describe an empty public form before any route loads.
 */
data class RouteEditUiState(
    val loading: Boolean = false,
    val saving: Boolean = false,
    val route: RouteDetailDto? = null,
    val name: String = "",
    val sport: RouteSportType? = null,
    val difficultyIndex: Int = 0,
    val coverUrl: String? = null,
    val visibilityPublic: Boolean = true,
    val error: String? = null,
    val done: Boolean = false,
)
