package com.rensavan.feature.shell.home.city

import com.rensavan.feature.route.map.LatLng

/**
 * 发现页的数据中心。
 *
 * - [point] 为展示推荐活动所用坐标（跟随定位时为 GPS 坐标，可能为空；否则为所选城市中心）。
 * - [hasLocation] 仅在当前点确实来自真实 GPS 时为 true。
 *
 *  当用户手动调整过城市（manual=true 且所选城市 ≠ 已定位城市）时，
 * 发现中心跟随该城市。
 */
data class DiscoveryCenter(
    val point: LatLng?,
    val hasLocation: Boolean,
)
