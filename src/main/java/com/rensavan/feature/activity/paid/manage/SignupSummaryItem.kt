/*
 * Builds the signup summary: an optional heading with the activity title and formatted start time,
 * then a row of four equal-weight cells for confirmed count, pending count, capacity and amount
 * collected. The counts and amount come from the UI state, and capacity comes from the activity
 * item. Every cell after the first gets a start line and CELL_START padding, so the first cell
 * sits flush at 0.dp.
 */
package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineStart
import com.rensavan.feature.activity.race.lineTop

@Composable
internal fun LazyItemScope.SignupSummaryItem(
    activityItem: ActivityItemDto?,
    uiState: State<ManageUi>,
) {
    // Without an activity, the heading is skipped but the summary row still renders.
    if (activityItem != null) {
        RaceKick(
            "${activityItem.title} · ${RaceDates.mdhm(activityItem.startAt)}",
            modifier = Modifier.padding(start = RaceDims.page, top = 16.dp, end = RaceDims.page),
        )
    }
    // There is a heavy line on top and a hairline below, and the inner padding matches those line
    // widths.
    Row(
        modifier = Modifier
            .padding(start = RaceDims.page, top = 14.dp, end = RaceDims.page)
            .fillMaxWidth()
            .lineTop(RaceDims.heavy, RaceColors.ink)
            .lineBottom(RaceDims.hairline, RaceColors.ink)
            .padding(top = RaceDims.heavy, bottom = RaceDims.hairline),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        SumCell(
            value = uiState.value.confirmed.size.toString(),
            label = "已确认",
            onCoral = false,
            modifier = Modifier.weight(1f),
            startPadding = 0.dp,
        )
        // This is the only cell with onCoral set to true.
        SumCell(
            value = uiState.value.pending.size.toString(),
            label = "待审核",
            onCoral = true,
            modifier = Modifier.weight(1f).lineStart(),
            startPadding = CELL_START,
        )
        // A null capacity, or a missing activity, shows 不限 in place of a number.
        SumCell(
            value = activityItem?.capacity?.toString() ?: "不限",
            label = "名额",
            onCoral = false,
            modifier = Modifier.weight(1f).lineStart(),
            startPadding = CELL_START,
        )
        // A non-null collectedFen is formatted through RaceMoney.yuan, and null shows a dash.
        SumCell(
            value = uiState.value.collectedFen?.let(RaceMoney::yuan) ?: "—",
            label = "已收",
            onCoral = false,
            modifier = Modifier.weight(1f).lineStart(),
            startPadding = CELL_START,
        )
    }
}
