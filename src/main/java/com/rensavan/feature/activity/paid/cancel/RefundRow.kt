package com.rensavan.feature.activity.paid.cancel

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.race.RaceAlipayIcon
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/** 退款去向行：支付宝图标 + 去向（占满剩余宽度）+ 到账时间。 */
private val refundRow: @Composable RowScope.() -> Unit = {
    RaceAlipayIcon(16.dp)
    RaceLabel(
        "支付宝 · 原路退回",
        modifier = Modifier.weight(1f),
        color = RaceColors.ink,
        style = RaceText.sans(13.5f, FontWeight.Bold),
    )
    RaceLabel("1–3 个工作日", color = RaceColors.mute, style = RaceText.sans(12f, FontWeight.Medium))
}
