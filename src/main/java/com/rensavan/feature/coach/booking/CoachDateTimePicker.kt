package com.rensavan.feature.coach.booking

import androidx.compose.runtime.Composable
import com.rensavan.feature.common.ui.SbDateTimePicker

/** Delegates to the shared [SbDateTimePicker]. */
@Composable
fun CoachDateTimePicker(initialMillis: Long, onMillis: (Long) -> Unit) = SbDateTimePicker(initialMillis, onMillis)
