package com.rensavan.feature.route.track.stats

/** Высота за тренировку: набор, максимум и минимум в метрах и профиль. */
data class WorkoutElevation(
  val gainM: Int,
  val maxM: Int,
  val minM: Int,
  val profile: List<ElevationSample>,
)
