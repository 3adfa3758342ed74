package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.race.RaceRowText

@Composable
internal fun RowScope.LoadErrorRowText(ui: ActivitySignupUiState) {
    // ui.loadError is shown as given, with no fallback text.
    RaceRowText(
        text = ui.loadError,
        defaultWeightFill = true,
    )
}
