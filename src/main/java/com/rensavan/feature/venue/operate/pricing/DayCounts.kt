package com.rensavan.feature.venue.operate.pricing

/** 内部聚合：WEEKDAY / WEEKEND 各自的计数 */
private data class DayCounts(val weekday: Int, val weekend: Int)
