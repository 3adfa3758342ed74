/*
 * Renders the settlement summary as one bordered card row with two equal-width money cells,
 * pending settlement and settled this month, each converted from fen by RaceMoney.yuanFixed.
 */
package com.rensavan.feature.activity.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.api.dto.MyActivitySummaryDto
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.lineStart

@Composable
internal fun LazyItemScope.MyActivitySummaryItem(summary: MyActivitySummaryDto) {
    val dto = summary
    // Modifier order matters: page padding sits outside, then the card background and ink border,
    // then stroke-width inner padding keeps the cells inside the border. IntrinsicSize.Min sizes
    // the row to its cells' intrinsic height.
    Row(Modifier.padding(start = RaceDims.page, top = 14.dp, end = RaceDims.page).fillMaxWidth(1.0f).height(IntrinsicSize.Min).background(RaceColors.card).border(RaceDims.stroke, RaceColors.ink).padding(RaceDims.stroke), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, ) {
        MoneyCell("待结算", RaceMoney.yuanFixed(dto.pendingSettlementFen), Modifier.weight(1.0f), )
        // The second cell draws a stroke-width ink line on its start edge with lineStart, and the
        // matching start padding keeps its content clear of that line.
        MoneyCell("本月已结算", RaceMoney.yuanFixed(dto.settledThisMonthFen), Modifier.weight(1.0f).lineStart(RaceDims.stroke, RaceColors.ink).padding(start = RaceDims.stroke), )
    }

}
