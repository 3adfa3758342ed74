/*
 * Maps a SampleRoute's title, distance, difficulty and duration onto HomeRouteCard, passing null
 * for its last three arguments.
 */
package com.rensavan.feature.shell.home

import androidx.compose.runtime.Composable

internal val HomeFeedRouteCardContent: @Composable (SampleRoute) -> Unit = { r ->
    HomeRouteCard(
        r.title,
        r.distance,
        r.difficulty,
        r.duration,
        null,
        null,
        null,
    )
}
