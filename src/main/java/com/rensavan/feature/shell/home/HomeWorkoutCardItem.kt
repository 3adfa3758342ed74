/*
 * Lazy-list item for the home workout card. It reads the current recording UI state and the weekly
 * summary, builds a card model from them with workoutCardModel, and shows the card with fixed
 * padding. Both states are read inside this composable, so a change to either one recomposes the
 * item and rebuilds the model.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.route.track.RecordUiState
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.shell.home.workout.HomeWorkoutCard
import com.rensavan.feature.shell.home.workout.workoutCardModel
import com.rensavan.feature.shell.home.workout.WorkoutSummary

@Composable
internal fun LazyItemScope.HomeWorkoutCardItem(
    recordVm: RouteRecordViewModel,
    onStartWorkout: () -> Unit,
    recordUi: State<RecordUiState>,
    weekly: State<WorkoutSummary?>,
) {
    // Phase, elapsed seconds and distance in metres come from the recording state, sportType comes
    // straight from the view model, and the weekly summary may be null.
    val model =
        workoutCardModel(
            phase = recordUi.value.phase,
            sportType = recordVm.sportType,
            elapsedSec = recordUi.value.elapsedSec,
            distanceM = recordUi.value.distanceM,
            summary = weekly.value,
        )

    // onClick is always onStartWorkout, whatever phase the model was built from.
    HomeWorkoutCard(
        model = model,
        onClick = onStartWorkout,
        modifier =
            Modifier.padding(
                start = 20.dp,
                top = 12.dp,
                end = 20.dp,
            ),
    )
}
