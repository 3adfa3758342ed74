/*
 * Turns workout totals and per-split records into display text for overview tiles, split rows,
 * split bar lengths and elevation-axis ticks. isSpeedSport switches the output for the sport:
 * average and top speed in km/h replace average pace and fastest kilometre, and each split row
 * shows its split time instead of its pace. splitRows puts a pace ratio in each row's fraction,
 * and splitBarWidths turns those fractions into bar lengths between MIN_BAR and 1.
 */
package com.rensavan.feature.route.stats

import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.formatPace
import com.rensavan.feature.route.track.isSpeedSport
import com.rensavan.feature.route.track.stats.WorkoutSplit
import com.rensavan.feature.route.track.stats.WorkoutStats
import com.rensavan.feature.route.track.ui.formatKm2
import com.rensavan.feature.route.track.ui.formatSpeedKmh
import kotlin.math.roundToInt

/** 分段条的最短长度占比（最慢段）。 */
private const val MIN_BAR = 0.55

/**
 * 概览格，只出有值的项：
 * 时长 / 平均配速 或 平均速度 / 累计爬升 / 最快一公里 或 最高速度 / 最高海拔 / 暂停。
 */
fun statCells(sport: String?, distanceM: Int, elapsedSec: Int?, paceSecPerKm: Int?, stats: WorkoutStats?): List<StatCell> =
    buildList {
        val speed = isSpeedSport(sport)
        val elev = stats?.elevation
        if (elapsedSec != null && elapsedSec > 0) add(StatCell(formatDuration(elapsedSec), null, "时长"))
        if (speed) {
            if (elapsedSec != null && elapsedSec > 0 && distanceM > 0) {
                // Distance over seconds gives metres per second, the same unit as maxSpeedMps
                // below.
                add(StatCell(formatSpeedKmh(distanceM.toDouble() / elapsedSec), "km/h", "平均速度"))
            }
        } else if (paceSecPerKm != null && paceSecPerKm > 0) {
            add(StatCell(formatPace(paceSecPerKm), null, "平均配速"))
        }
        // Climb and highest altitude both depend on elevation but are added apart, so that the
        // tiles keep their fixed order.
        elev?.let { add(StatCell("${it.gainM}", "m", "累计爬升")) }
        if (speed) {
            stats?.maxSpeedMps?.takeIf { it > 0 }
                ?.let { add(StatCell(formatSpeedKmh(it), "km/h", "最高速度")) }
        } else {
            stats?.fastestSplitSec?.takeIf { it > 0 }
                ?.let { add(StatCell(formatPace(it), null, "最快一公里")) }
        }
        elev?.let { add(StatCell("${it.maxM}", "m", "最高海拔")) }
        stats?.pauseSec?.takeIf { it > 0 }?.let { add(StatCell(formatPause(it), null, "暂停")) }
    }

/**
 * 分段列表：只取距离与用时都 > 0 的段。满 1 km 的段用序号作 label，其余用段距公里数；
 * 速度类运动主值为段用时、副值为段速度，其它运动主值为配速、不足 1 km 段副值为段用时；
 * fraction = 最快配速 / 本段配速。
 */
fun splitRows(sport: String?, splits: List<WorkoutSplit>): List<SplitRow> {
    // Dropping zero-distance and zero-time splits keeps the pace division below from dividing by
    // zero.
    val valid = splits.filter { it.distanceM > 0 && it.sec > 0 }
    if (valid.isEmpty()) return emptyList()
    val speed = isSpeedSport(sport)
    // 每段的每公里秒数。
    val secPerKm = valid.map { it.sec * 1000.0 / it.distanceM }
    // Splits shorter than 1 km count toward this minimum, so a fast short last split can leave the
    // highlighted kilometre with a fraction below 1.
    val minPace = secPerKm.min()
    // 最快段：按 Double 精度取最小，不足 1 km 的段不参与。
    val fastestIdx = valid.indices
        .filter { valid[it].distanceM >= 1000 }
        .minByOrNull { secPerKm[it] }
    return valid.mapIndexed { i, s ->
        val merged = s.distanceM >= 1000
        val end = secPerKm[i]
        SplitRow(
            label = if (merged) "${i + 1}" else formatKm2(s.distanceM),
            value = if (speed) formatClock(s.sec) else formatPace(end.roundToInt()),
            extra = if (speed) formatSpeedKmh(s.distanceM.toDouble() / s.sec) else if (merged) null else formatClock(s.sec),
            fraction = (minPace / end).toFloat().coerceIn(0f, 1f),
            fastest = i == fastestIdx,
        )
    }
}

/**
 * [fraction] 是归一到最快段=1 的配速比，换算成耗时比 ∝ 1/fraction；线性映射到 [[MIN_BAR], 1.0]：
 * 最快段=1.0、最慢段=[MIN_BAR]。全等配速（比例差 <1e-9）→ 全给满长。
 */
fun splitBarWidths(rows: List<SplitRow>): List<Float> {
    // A zero fraction maps to MAX_VALUE, so that row gets MIN_BAR and every other row gets nearly
    // full length.
    val durRatio = rows.map { if (it.fraction > 0f) 1.0 / it.fraction else Double.MAX_VALUE }
    val min = durRatio.minOrNull() ?: return emptyList()
    val max = durRatio.max()
    val span = max - min
    if (span < 1e-9) return rows.map { 1f }
    val room = 1.0 - MIN_BAR
    // For example, duration ratios 1.0, 1.2 and 1.5 give a span of 0.5, and the widths come out as
    // 1.0, 0.82 and 0.55.
    return durRatio.map { ((max - it) * room / span + MIN_BAR).toFloat().coerceIn(MIN_BAR.toFloat(), 1f) }
}

/**
 * 剖面横轴刻度："0、步长、2×步长、…、总公里数"：步长取 1/2/5/10/20/50/100 里第一个使整数刻度不超过 6 个的；
 * 离总量不足半个步长的整数刻度省略；末尾为精确总公里数（"x km"）。
 */
fun elevationAxisLabels(totalM: Int): List<String> {
    val km = totalM.coerceAtLeast(0) / 1000.0
    // For 12.3 km, step 1 gives 13 ticks and step 2 gives 7, so step 5 is chosen. Tick 10 is then
    // dropped because 2.3 is less than 2.5. Distances of 600 km or more still fall back to 100.
    val step = listOf(1, 2, 5, 10, 20, 50, 100).firstOrNull { (km / it).toInt() + 1 <= 6 } ?: 100
    return generateSequence(0) { it + step }
        .takeWhile { it <= km }
        .filter { it == 0 || km - it >= step * 0.5 }
        .map { it.toString() }
        .toList() + "${formatKm2(totalM)} km"
}

/** 暂停时长：< 1 小时 M:SS；≥ 1 小时走 formatDuration。 */
fun formatPause(sec: Int): String {
    val s = sec.coerceAtLeast(0)
    // For example, 125 seconds gives "2:05", while 3725 seconds is handed to formatDuration.
    return if (s >= 3600) formatDuration(s) else "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}

/** 段用时 m'ss"。 */
private fun formatClock(sec: Int): String = "${sec / 60}'${(sec % 60).toString().padStart(2, '0')}\""
