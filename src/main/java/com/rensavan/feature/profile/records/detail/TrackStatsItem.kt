/*
 * Shows a record's workout metrics block inside a lazy list item, mapping nullable record fields
 * to the block's parameters.
 */
package com.rensavan.feature.profile.records.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.route.replay.resolveElapsedSec
import com.rensavan.feature.route.stats.ui.WorkoutStatsBlock

/**
 * Блок метрик записи ([WorkoutStatsBlock]). Время движения берётся
 * через [resolveElapsedSec] из времени, дистанции и темпа записи.
 */
internal class TrackStatsItem(private val record: SportRecord) {

    @Composable
    fun LazyItemScope.Content() {
        // A null distance is passed as 0, and this item always passes null for avgHeartRate and
        // badge.
        WorkoutStatsBlock(
            activityType = record.sportType.orEmpty(),
            distanceMeters = record.distanceM ?: 0,
            durationSec = resolveElapsedSec(record.elapsedSec, record.distanceM, record.paceSecPerKm),
            avgHeartRate = null,
            workoutStats = record.trackStats,
            badge = null,
        )
    }
}
