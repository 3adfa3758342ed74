package com.rensavan.feature.shell.home.workout

import kotlinx.serialization.Serializable

/** 周汇总的序列化数据。 */
@Serializable
data class WorkoutSummaryDto(val weekStart: String, val count: Int, val distanceM: Long)
