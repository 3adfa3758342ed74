package com.rensavan.feature.activity.paid.income

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.api.dto.IncomeLineDto
import com.rensavan.feature.activity.detail.bibLabel
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceAvatar
import com.rensavan.feature.activity.race.RaceChip
import com.rensavan.feature.activity.race.RaceChipStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom

private class IncomeItemContent(private val items: List<IncomeLineDto>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val lineDto = items[index]
        scope.run {
            // Horizontal padding comes before lineBottom, so the bottom line spans only the inset
            // width; the weighted middle row pushes the amount to the right edge.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = RaceDims.page)
                    .fillMaxWidth()
                    .lineBottom()
                    .padding(bottom = RaceDims.hairline)
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A fixed 40dp width keeps bib numbers in one aligned column across rows.
                RaceLabel(
                    bibLabel(lineDto.bibNo),
                    Modifier.width(40.dp),
                    color = RaceColors.mute,
                    style = RaceText.bebas(21f, 1.5f),
                )

                RaceAvatar(
                    null,
                    lineDto.nickname,
                    lineDto.uid,
                    30.dp,
                    12f,
                )

                // 昵称 + 已取消标记
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.weight(1f)
                ) {
                    // Falls back to "搭子" when the nickname is null; the avatar still receives the
                    // raw nickname and uid.
                    RaceLabel(
                        text = lineDto.nickname ?: "搭子",
                        color = RaceColors.ink,
                        style = RaceText.sans(13.5f, FontWeight.ExtraBold),
                    )

                    // Any status other than exactly "PAID" marks the row as cancelled.
                    if (lineDto.status != "PAID") {
                        RaceChip(
                            text = "已取消",
                            style = RaceChipStyle.Mute,
                            modifier = Modifier.padding(start = 4.dp),
                            height = 18.dp,
                        )
                    }
                }

                // Shows net income: 5000 fen paid with 1500 fen refunded passes 3500 fen to
                // yuanFixed.
                RaceLabel(
                    "+${RaceMoney.yuanFixed(lineDto.amountFen - lineDto.refundedFen)}",
                    style = RaceText.mono(10.5f, 0f),
                    color = RaceColors.mute
                )
            }
        }
    }
}
