package com.rensavan.feature.venue.operate.pricing

/** 内部聚合：WEEKDAY / WEEKEND 各自的计数 */
internal data class DayCounts(val weekday: Int, val weekend: Int)
