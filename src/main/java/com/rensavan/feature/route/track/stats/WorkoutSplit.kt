package com.rensavan.feature.route.track.stats

/** Сплит: дистанция в метрах и время в секундах. */
data class WorkoutSplit(val distanceM: Int, val sec: Int)
