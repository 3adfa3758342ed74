/*
 * Renders one settings row with a bold title and a hint on the left and an auto-confirm switch on
 * the right. The hint wording depends on form.paid, and toggling the switch asks the view model to
 * flip autoConfirm. The form is only read here for display. The actual change is computed from
 * whatever state the update lambda receives.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSwitch
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom

/** 报名设置：自动确认报名开关。 */
@Composable
internal fun ColumnScope.settingsFields(
    model: ActivityComposeViewModel,
    form: ComposeForm,
) {
    // The two padding calls add up, so the bottom spacing is 14.dp plus RaceDims.hairline while
    // the top stays at 14.dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .lineBottom()
            .padding(bottom = RaceDims.hairline)
            .padding(vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all leftover width, which keeps the switch at its own
        // size against the row's end.
        Column(modifier = Modifier.weight(1f)) {
            RaceLabel(
                "自动确认报名",
                color = RaceColors.ink,
                style = RaceText.sans(14.5f, FontWeight.Bold)
            )
            // With form.paid true the hint speaks of joining after payment; otherwise it speaks of
            // joining right after signing up.
            RaceLabel(
                if (form.paid) {
                    "付款后直接加入；关闭则需要你审核"
                } else {
                    "报名后直接加入；关闭则需要你审核"
                },
                color = RaceColors.mute,
                style = RaceText.sans(11.5f)
            )
        }
        RaceSwitch(form.autoConfirm) {
            // The flip negates the autoConfirm of the state handed to the lambda, not the
            // form.autoConfirm shown on the switch.
            model.update { it.copy(autoConfirm = !it.autoConfirm) }
        }
    }
}
