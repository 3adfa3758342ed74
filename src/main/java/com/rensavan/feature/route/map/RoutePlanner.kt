package com.rensavan.feature.route.map

/**
 * 路线规划能力边界。
 * - Android：高德 SDK 沿路规划（[AndroidRoutePlanner]）。
 */
interface RoutePlanner {
    /** 平台是否提供真实道路规划。 */
    val supported: Boolean

    /** 规划 [from]→[to] 一段路线（沿路坐标 + 距离）。失败以 Result.failure 返回。 */
    suspend fun plan(from: LatLng, to: LatLng, sport: String): Result<PlannedSegment>
}
