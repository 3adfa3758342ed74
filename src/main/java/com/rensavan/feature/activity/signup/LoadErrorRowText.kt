/*
 * Shows the state's loadError string as row text; this function itself does no emptiness check.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.activity.race.RaceRowText

@Composable
internal fun RowScope.loadErrorContent(uiState: State<ActivitySignupUiState>) {
    val ui = uiState.value
    RaceRowText(
        text = ui.loadError,
    )
}
