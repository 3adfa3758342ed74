/*
 * Draws a section title with the size of the confirmed list; reading ui.value inside recomposes it
 * when the state changes.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.feature.activity.race.RaceSecTitle

@Composable
private fun LazyItemScope.SignupConfirmedTitle(ui: State<ManageUi>) {
    RaceSecTitle("已确认 · ${ui.value.confirmed.size}", "按报名顺序")
}
