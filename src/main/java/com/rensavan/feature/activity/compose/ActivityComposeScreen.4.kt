package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText

@Composable
internal fun VenuePickCard(form: ComposeForm, onClick: () -> Unit) {
    // Border and Stroke padding come before clickable, so the click area and its ripple sit inside
    // the border; the 12dp padding after it stays tappable.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(RaceColors.Card).border(RaceDims.Stroke, RaceColors.Ink)
            .padding(RaceDims.Stroke).clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the venue name take the spare width, keeping the action text whole at
        // the end of the row.
        RaceLabel(form.venueName ?: "还没选场馆", Modifier.weight(1f),
            color = RaceColors.Ink, style = RaceText.heavy(15f))
        RaceLabel(if (form.venueName != null) "更换场馆 →" else "选择场馆 →",
            color = RaceColors.Coral, style = RaceText.sans(12.5f, FontWeight.ExtraBold))
    }
}

@Composable
private fun CapacitySheet(initial: String, min: Int,
                          onSet: (String) -> Unit, onDismiss: () -> Unit) {
    // Without a key, the draft is seeded from initial only once, so later changes to initial don't
    // reset it while the sheet is shown.
    var value by remember { mutableStateOf(initial) }
    RaceSheet(onDismiss = onDismiss) {
        RaceSheetHeader("名额", onDismiss)
        // Keeps only digits, at most three of them.
        CapacityInput(value) { value = it.filter { c -> c.isDigit() }.take(3) }
        RaceLabel(
            if (min > 0) "不能少于已报名的 $min 人；留空 = 不限" else "2–200 人；留空 = 不限",
            Modifier.padding(top = 8.dp), color = RaceColors.Mute,
            style = RaceText.sans(11.5f),
        )
        Row(Modifier.padding(top = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // An empty string stands for no limit.
            RaceButton("不限", { onSet(""); onDismiss() }, Modifier.weight(1f),
                style = RaceButtonStyle.Ghost)
            // Sends the draft as typed: empty, or one to three digits.
            RaceButton("确定", { onSet(value); onDismiss() }, Modifier.weight(1.5f),
                style = RaceButtonStyle.Ink)
        }
    }
}
