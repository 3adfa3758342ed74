package com.rensavan.feature.route.replay

/** 定时位置点（tMs 为毫秒时间戳）。 */
data class TimedPoint(val lat: Double, val lng: Double, val tMs: Long)
