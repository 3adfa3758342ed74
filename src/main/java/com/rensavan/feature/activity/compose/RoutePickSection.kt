package com.rensavan.feature.activity.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/**
 * Column content for the route part of the compose form. It shows the route card for the current
 * form and, under it, a row of source labels.
 */
@Composable
internal fun ColumnScope.routeFields(form: ComposeForm, onPick: () -> Unit) {
    RoutePickCard(form, onPick)
    // Labels sit 14dp apart and align to the top of the row; only the 8dp top padding applies.
    Row(
        Modifier.padding(top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Selectable sources are drawn bold in ink; the caption and separators stay muted.
        val chips = listOf(
            "可选来源：" to false,
            "我的路线" to true,
            "·" to false,
            "官方路线库" to true,
            "·" to false,
            "我的收藏" to true,
        )
        // The list always holds the same six entries in the same order, so every pass emits
        // the same label calls.
        for ((label, on) in chips) {
            RaceLabel(
                label,
                color = if (on) RaceColors.ink else RaceColors.mute,
                style = RaceText.sans(12f, if (on) FontWeight.Bold else FontWeight.Normal),
            )
        }
    }
}
