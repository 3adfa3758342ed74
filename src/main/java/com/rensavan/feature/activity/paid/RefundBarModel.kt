/*
 * Builds the refund bar display from a RefundPolicy. segments yields one segment per tier plus the
 * rest share, ticks labels their boundaries, and midColors colours partial-refund segments. n
 * tiers give n+1 segments and n+2 ticks, so both lists line up.
 */
package com.rensavan.feature.activity.paid

import androidx.compose.ui.graphics.Color
import com.rensavan.feature.activity.race.RaceColors
import kotlin.ranges.coerceIn

/** 退款条分段与配色模型。 */
internal object RefundBarModel {
    fun segments(p: RefundPolicy): List<RefundSegment> {
        val list = p.tiers.map { it.p } + p.rest
        return list.mapIndexed { i, pct ->
            val flex = when (i) { 0 -> 1.4f; list.lastIndex -> 0.8f; else -> 1f }
            // FULL at 100 or more and ZERO at 0 or less; zero or below is labelled "0" rather than
            // a percentage.
            val kind = when { pct >= 100 -> SegKind.FULL; pct <= 0 -> SegKind.ZERO; else -> SegKind.MID }
            RefundSegment(if (pct <= 0) "0" else "$pct%", flex, kind, pct)
        }
    }

    fun ticks(p: RefundPolicy, endLabel: String, prefixFirst: Boolean): List<String> =
        listOf("报名") +
            p.tiers.mapIndexed { i, t -> if (i == 0 && prefixFirst) "开始前 ${t.h}H" else "${t.h}H" } +
            endLabel

    // 按 pct 在 30~70 之间对 lo/hi 单通道线性插值，结果归一到 0~1
    private fun midColorChannel(pct: Int, lo: Int, hi: Int): Float =
        (lo + (hi - lo) * (pct - 30) / 40f).coerceIn(0f, 255f) / 255f

    fun midColors(pct: Int): Pair<Color, Color> {
        val lo = RaceColors.refundLo; val hi = RaceColors.refundHi
        // Channels go to 0-255 ints, are blended, then return to 0-1 floats. pct 50 gives the
        // midpoint of refundLo and refundHi, and values outside 30-70 extrapolate and are clamped.
        val bg = Color(
            midColorChannel(pct, (lo.red * 255).toInt(), (hi.red * 255).toInt()),
            midColorChannel(pct, (lo.green * 255).toInt(), (hi.green * 255).toInt()),
            midColorChannel(pct, (lo.blue * 255).toInt(), (hi.blue * 255).toInt())
        )
        // Text switches from ink to white at 25%.
        return bg to (if (pct >= 25) RaceColors.white else RaceColors.ink)
    }
}
