package com.rensavan.feature.shell.home.workout

/** 运动的周汇总。`distanceM` 单位为米。 */
data class WorkoutSummary(val count: Int, val distanceM: Long)
