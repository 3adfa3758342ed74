package com.rensavan.feature.route.detail

import com.rensavan.feature.route.api.dto.RouteDetailDto

/** 路线详情页 UI 状态。 */
data class RouteDetailUiState(
    val loading: Boolean = true,
    val route: RouteDetailDto? = null,
    val isFavorited: Boolean = false,
    val error: String? = null,
    val deleting: Boolean = false,
    val deleted: Boolean = false
)
