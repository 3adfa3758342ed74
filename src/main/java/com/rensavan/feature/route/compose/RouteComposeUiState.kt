package com.rensavan.feature.route.compose

import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng

/**
 * 建路线界面的状态容器。全部为不可变值。
 *
 * - [waypoints] 当前点集
 * - [segments] 拼好的路径分段
 * - [path] 完整路径
 * - [distanceM] 总米数
 */
data class RouteComposeUiState(
    val waypoints: List<LatLng> = emptyList(),
    val segments: List<List<LatLng>> = emptyList(),
    val path: List<LatLng> = emptyList(),
    val distanceM: Int = 0,

    // 可编辑路线信息
    val name: String = "",
    val sport: RouteSportType? = null,
    val difficultyIndex: Int = 0,
    val coverUrl: String? = null,
    val visibilityPublic: Boolean = true,

    // 保存流状态
    val submitting: Boolean = false,
    val createdRouteId: String? = null,
    val error: String? = null,
)
