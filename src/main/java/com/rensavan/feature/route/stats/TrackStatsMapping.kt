/*
 * Converts workout statistics between the domain model and the serializable API DTOs in both
 * directions. Splits and scalar fields copy across unchanged, and a missing elevation stays null
 * both ways.
 */
package com.rensavan.feature.route.stats

import com.rensavan.feature.route.stats.api.TrackElevationDto
import com.rensavan.feature.route.stats.api.TrackSplitDto
import com.rensavan.feature.route.stats.api.TrackStatsDto
import com.rensavan.feature.route.track.stats.ElevationSample
import com.rensavan.feature.route.track.stats.WorkoutElevation
import com.rensavan.feature.route.track.stats.WorkoutSplit
import com.rensavan.feature.route.track.stats.WorkoutStats

fun WorkoutStats.toDto(): TrackStatsDto =
    TrackStatsDto(
        splits = splits.map { TrackSplitDto(it.distanceM, it.sec) },
        fastestSplitSec = fastestSplitSec,
        maxSpeedMps = maxSpeedMps,
        pauseSec = pauseSec,
        elevation =
            elevation?.let {
                TrackElevationDto(
                    gainM = it.gainM,
                    maxM = it.maxM,
                    minM = it.minM,
                    profile = it.profile.map { sample -> listOf(sample.distanceM, sample.altM) },
                )
            },
    )

fun TrackStatsDto.toDomain(): WorkoutStats =
    WorkoutStats(
        splits = splits.map { WorkoutSplit(it.distanceM, it.sec) },
        fastestSplitSec = fastestSplitSec,
        maxSpeedMps = maxSpeedMps,
        pauseSec = pauseSec,
        elevation =
            elevation?.let {
                // Profile entries without exactly two values, such as [120.0] or [120.0, 35.5,
                // 1.0], are silently dropped, so a malformed profile comes back shorter rather
                // than failing.
                WorkoutElevation(
                    gainM = it.gainM,
                    maxM = it.maxM,
                    minM = it.minM,
                    profile =
                        it.profile.mapNotNull { pair ->
                            if (pair.size == 2) ElevationSample(pair[0], pair[1]) else null
                        },
                )
            },
    )
