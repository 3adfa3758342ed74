/*
 * Turns a recording phase, live counters and an optional weekly summary into a card model.
 * Recording or paused gives live text, and any other phase gives either a weekly count subtitle or
 * the fixed intro line.
 */
package com.rensavan.feature.shell.home.workout

import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.formatKm
import com.rensavan.feature.route.track.RecordPhase

/** 开始运动卡片默认副标题文案。 */
const val WORKOUT_CARD_INTRO = "跑步、骑行、徒步，锁屏也能记录"

/** 把录制阶段映射为卡片文案模型。[WorkoutCardModel.Live.paused] 由阶段派生。 */
fun workoutCardModel(
    phase: RecordPhase,
    sportType: String?,
    elapsedSec: Int,
    distanceM: Int,
    summary: WorkoutSummary?,
): WorkoutCardModel = when (phase) {
    // Both active phases share one Live branch. A null or unmatched sportType falls back to the
    // generic label.
    RecordPhase.RECORDING, RecordPhase.PAUSED ->
        WorkoutCardModel.Live(
            sportLabel = RouteSportType.entries.firstOrNull { it.name == sportType }?.label ?: "运动",
            paused = phase == RecordPhase.PAUSED,
            elapsed = formatDuration(elapsedSec),
            km = formatKm(distanceM),
        )
    else -> if (summary != null && summary.count > 0) {
        // Distance is clamped into Int range before formatting. For example, 3_000_000_000 m
        // becomes 2_000_000_000 and a negative total becomes 0.
        val km = formatKm(summary.distanceM.coerceIn(0L, 2_000_000_000L).toInt())
        WorkoutCardModel.Idle(
            subtitle = "本周 ${summary.count} 次 · $km 公里",
            weeklyCount = summary.count,
            weeklyKm = km,
        )
    } else {
        // Used when summary is null or its count is zero or less.
        WorkoutCardModel.Idle(WORKOUT_CARD_INTRO)
    }
}
