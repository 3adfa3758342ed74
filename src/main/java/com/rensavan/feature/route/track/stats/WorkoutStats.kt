package com.rensavan.feature.route.track.stats

/** Статистика завершённой тренировки: null там, где нет данных. */
data class WorkoutStats(
  val splits: List<WorkoutSplit>,
  val fastestSplitSec: Int?,
  val maxSpeedMps: Double?,
  val pauseSec: Int?,
  val elevation: WorkoutElevation?,
)
