package com.rensavan.feature.route.map

/** 一段路线规划结果：沿路坐标与距离（米）。 */
data class PlannedSegment(val points: List<LatLng>, val distanceM: Int)
