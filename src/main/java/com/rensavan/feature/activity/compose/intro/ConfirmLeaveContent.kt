/*
 * Renders the body of a leave-confirmation sheet inside a Column: a title, a line of explanation
 * and two buttons side by side. All of it is driven by the caller-owned confirmLeave flag. Both
 * buttons clear that flag, and only the second also calls popBackStackSafely on the NavController,
 * after clearing it.
 */
package com.rensavan.feature.activity.compose.intro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.nav.popBackStackSafely

@Composable
internal fun ColumnScope.ConfirmLeaveContent(
    nav: NavController,
    confirmLeave: MutableState<Boolean>,
) {
    RaceLabel("放弃修改？", color = RaceColors.ink, style = RaceText.heavy(22f, letterEm = -0.01f))
    RaceLabel(
        "修改的内容不会保存",
        modifier = Modifier.padding(top = 8.dp),
        color = RaceColors.body,
        style = RaceText.sans(13.5f, lh = 1.7f),
    )
    Row(
        modifier = Modifier.padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Clearing the flag is this button's only effect, so the editor stays open. Weights 1 and
        // 1.5 give this button 40% of the row's width after the 8dp gap.
        RaceButton("继续编辑", { confirmLeave.value = false }, Modifier.weight(1f), RaceButtonStyle.Ghost)
        RaceButton("放弃", { confirmLeave.value = false; nav.popBackStackSafely() }, Modifier.weight(1.5f), RaceButtonStyle.Ink)
    }
}
