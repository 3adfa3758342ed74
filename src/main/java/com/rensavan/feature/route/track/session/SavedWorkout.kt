package com.rensavan.feature.route.track.session

import com.rensavan.feature.route.track.TrackPoint

/** Восстановленная сессия = её шапка + все точки с диска. */
data class SavedWorkout(
    val header: WorkoutSessionHeader,
    val points: List<TrackPoint>,
)
