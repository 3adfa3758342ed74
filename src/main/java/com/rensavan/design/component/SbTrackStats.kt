package com.rensavan.design.component

/**
 * 跑步指标列的展示数据。
 *
 * 配速单位与爬升为可选字段。
 */
data class SbTrackStats(
    val distanceKm: String,
    val duration: String,
    val pace: String,
    val paceLabel: String = "配速",
    val paceUnit: String? = null,
    val climb: String? = null,
)
