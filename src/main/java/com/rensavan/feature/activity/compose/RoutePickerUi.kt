package com.rensavan.feature.activity.compose

import com.rensavan.feature.route.api.dto.RouteSummaryDto

/** Route picker screen state. */
data class RoutePickerUi(
    val loading: Boolean = true,
    val failed: Boolean = false,
    /** Sources whose routes failed to load. */
    val failedSources: Set<RouteSource> = emptySet(),
    val source: RouteSource = RouteSource.OFFICIAL,
    val counts: Map<RouteSource, Int> = emptyMap(),
    val chips: List<Pair<String?, String>> = emptyList(), // sportType code → zh label
    val chip: String? = null,
    val query: String = "",
    val items: List<RouteSummaryDto> = emptyList(),
    val selectedId: String? = null,
)
