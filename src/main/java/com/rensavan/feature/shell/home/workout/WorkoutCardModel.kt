package com.rensavan.feature.shell.home.workout

/**
 * 卡片文案模型。未在录制时显示介绍或本周统计；
 * 录制中 / 暂停中显示当前轨迹实时数据。
 */
sealed interface WorkoutCardModel {
    /** 录制中 / 暂停中：当前轨迹实时数据；[paused] 决定徽标显示。 */
    data class Live(
        val sportLabel: String,
        val paused: Boolean,
        val elapsed: String,
        val km: String,
    ) : WorkoutCardModel

    /** 未在录制：本周统计（[weeklyCount] 次 · [weeklyKm] 公里）或 [WORKOUT_CARD_INTRO] 介绍。 */
    data class Idle(
        val subtitle: String,
        val weeklyCount: Int? = null,
        val weeklyKm: String? = null,
    ) : WorkoutCardModel
}
