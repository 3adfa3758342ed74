/*
 * Shows a sheet of follow-up actions, one tappable row for each entry in actions, under a header
 * that closes through onDismiss. A row's click only passes its action to onPick, so the caller
 * chooses which actions appear and what follows a pick.
 */
package com.rensavan.feature.activity.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom

@Composable
fun DetailMoreSheet(actions: List<MoreAction>, onPick: (MoreAction) -> Unit, onDismiss: () -> Unit) {
    RaceSheet(onDismiss = onDismiss) {
        RaceSheetHeader("更多", onDismiss)
        actions.forEach { action ->
            val danger = action == MoreAction.CANCEL_SIGNUP || action == MoreAction.CANCEL_ACTIVITY
            // Clickable comes before both paddings, so the padded space is part of the tap target.
            Row(
                Modifier.fillMaxWidth().lineBottom().clickable { onPick(action) }
                    .padding(bottom = RaceDims.hairline).padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the label all spare width, pushing the chevron to the row's end.
                RaceLabel(action.label, Modifier.weight(1f),
                    if (danger) RaceColors.danger else RaceColors.ink, style = RaceText.sans(14.5f, FontWeight.Bold))
                Icon(RaceIcons.chev, null, Modifier.size(16.dp), RaceColors.mute)
            }
        }
    }
}
