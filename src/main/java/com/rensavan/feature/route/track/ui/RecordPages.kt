/*
 * Builds the recording screen's live stats card and full data page from a RecordUiState. Both
 * composables first pass the state through recordNumbers, which yields display strings and labels,
 * and both dim numbers with pausedInk while the phase is PAUSED. The data page stacks a status
 * pill, the distance, a time/current row, three chips and a mini map. The mini map converts live
 * points into a one-member ReplayData via liveReplay and draws it with TrackReplayView, using a
 * frame that stickyFrame derives from the previous one.
 */
package com.rensavan.feature.route.track.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.route.replay.MapFrame
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ReplayMember
import com.rensavan.feature.route.replay.TimedPoint
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.formatPace
import com.rensavan.feature.route.replay.ui.TrackReplayView
import com.rensavan.feature.route.track.RecordPhase
import com.rensavan.feature.route.track.RecordUiState
import com.rensavan.feature.route.track.isSpeedSport
import com.rensavan.feature.route.track.segmentsOf
import com.rensavan.feature.route.track.stats.GpsLevel

/** 把录制态换成展示字段（与回放统计同一套格式函数）。 */
internal fun recordNumbers(ui: RecordUiState, sport: String?): RecordNumbers {
    // Speed sports show km/h values and labels; every other sport shows pace.
    val speed = isSpeedSport(sport)
    val paused = ui.phase == RecordPhase.PAUSED
    // Average speed is distance over elapsed time, null at zero seconds to avoid dividing by zero;
    // for example, 1500 m over 300 s gives 5.0 m/s before formatting.
    val avgMps = if (ui.elapsedSec > 0) ui.distanceM.toDouble() / ui.elapsedSec else null
    // While paused, the current value becomes "--" for every sport, but the average below is still
    // computed.
    val cur = if (paused) "--" else if (speed) formatSpeedKmh(ui.currentSpeedMps) else formatPace(ui.currentPaceSecPerKm)
    // A pace of zero or less is turned into null by takeIf, so formatPace never receives 0.
    val avg = if (speed) formatSpeedKmh(avgMps) else formatPace(ui.paceSecPerKm.takeIf { it > 0 })
    // A unit is attached only for speed sports and only when the value is not the "--"
    // placeholder; pace values never get a unit here, and null climb or altitude falls back to
    // "--".
    return RecordNumbers(
        distance = formatKm2(ui.distanceM), time = formatDuration(ui.elapsedSec),
        current = cur, currentLabel = if (speed) "当前速度" else "当前配速", currentUnit = if (speed && cur != "--") "km/h" else null,
        average = avg, averageLabel = if (speed) "平均速度" else "平均配速", averageUnit = if (speed && avg != "--") "km/h" else null,
        climb = ui.climbM?.toString() ?: "--", altitude = ui.altitudeM?.toString() ?: "--",
    )
}

/** 暂停时数字改用的灰色。 */
private val pausedInk = SbColors.Neutral.ink3

/** 地图上方的数据卡（暖色）。 */
@Composable
fun MapStatsCard(ui: RecordUiState, sport: String?, gps: GpsLevel, modifier: Modifier = Modifier) {
    // This card shows only distance, time and the current value; average, climb and altitude
    // appear only on the data page.
    val n = recordNumbers(ui, sport)
    val paused = ui.phase == RecordPhase.PAUSED
    val ink = if (paused) pausedInk else SbColors.Neutral.ink
    Column(modifier = modifier.fillMaxWidth().warmCard(20.dp).padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 14.dp)) {
        // The pill text is chosen from phase, sport and GPS level together.
        StatusPill(statusPill(ui.phase, sport, gps), paused = paused, light = false, h = 24.dp)
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            // The weights 1.2 : 1 : 1 give the distance column 1.2/3.2 of the row width.
            Column(Modifier.weight(1.2f)) { RecordNumber(n.distance, 34f, ink); RecordLabel("公里", Modifier.padding(top = 4.dp)) }
            Column(Modifier.weight(1f)) { RecordNumber(n.time, 28f, ink); RecordLabel("时长", Modifier.padding(top = 4.dp)) }
            Column(Modifier.weight(1f)) {
                // The current value uses the accent colour unless paused, when it shares the
                // dimmed ink.
                RecordNumber(n.current, 28f, if (paused) pausedInk else WarmColors.primary, unit = n.currentUnit, unitSize = 11f)
                RecordLabel(n.currentLabel, Modifier.padding(top = 4.dp))
            }
        }
    }
}

/** 数据页：顶部 HUD + 巨距离 + 行 B（时长/当前值）+ 行 C 三小卡 + 底部地图预览。 */
@Composable
fun RecordDataPage(
    ui: RecordUiState, sport: String?, gps: GpsLevel, avatarUrl: String?, gender: String?,
    onOpenMap: () -> Unit, modifier: Modifier = Modifier,
) {
    val n = recordNumbers(ui, sport)
    val paused = ui.phase == RecordPhase.PAUSED
    val ink = if (paused) pausedInk else SbColors.Neutral.ink
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // HUD 居中
        StatusPill(statusPill(ui.phase, sport, gps), paused = paused, light = false)
        // 距离
        RecordLabel("距离 · 公里", Modifier.padding(top = 12.dp))
        RecordNumber(n.distance, 120f, ink)
        // 行 B：时长 │ 当前值
        Row(Modifier.fillMaxWidth().padding(top = 18.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            BigCell(n.time, null, "时长", ink, Modifier.weight(1f))
            // A 1 dp divider sits between the two weighted cells, so each cell gets half of the
            // remaining width.
            Box(Modifier.width(1.dp).height(46.dp).background(WarmColors.divider))
            BigCell(n.current, n.currentUnit, n.currentLabel, if (paused) pausedInk else WarmColors.primary, Modifier.weight(1f))
        }
        // 行 C：三个等宽小卡
        Row(Modifier.fillMaxWidth().padding(top = 22.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Chip(n.average, n.averageUnit, n.averageLabel, Modifier.weight(1f))
            // The "m" unit is shown only when the value exists, matching the "--" fallback from
            // recordNumbers.
            Chip(n.climb, if (ui.climbM != null) "m" else null, "累计爬升", Modifier.weight(1f))
            Chip(n.altitude, if (ui.altitudeM != null) "m" else null, "海拔", Modifier.weight(1f))
        }
        // 底部地图预览
        MiniMapCard(ui, avatarUrl, gender, onOpenMap, Modifier.padding(top = 16.dp).fillMaxWidth().height(150.dp))
    }
}

/**
 * Centred large number over a label, used for the time and current-value cells.
 */
@Composable
private fun BigCell(value: String, unit: String?, label: String, color: Color, modifier: Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        RecordNumber(value, 46f, color, unit = unit, unitSize = 12f)
        RecordLabel(label, Modifier.padding(top = 6.dp))
    }
}

/**
 * Card with a smaller number and label; its ink stays fixed and is not dimmed when paused.
 */
@Composable
private fun Chip(value: String, unit: String?, label: String, modifier: Modifier) {
    Column(modifier = modifier.warmCard(14.dp).padding(start = 10.dp, top = 9.dp, end = 10.dp, bottom = 8.dp)) {
        RecordNumber(value, 22f, SbColors.Neutral.ink, unit = unit, unitSize = 11f)
        RecordLabel(label, Modifier.padding(top = 3.dp), size = 10.5f)
    }
}

/** 底部地图预览：回放风渲染折线+头像，整块可点打开地图，右下药丸「看地图」。 */
@Composable
private fun MiniMapCard(state: RecordUiState, avatarUrl: String?, gender: String?, onOpenMap: () -> Unit, modifier: Modifier) {
    // Rebuilt only when points, breaks, avatar or gender change, so the distance, time and pace
    // stored in the member are those at the last such change.
    val data = remember(state.points, state.breaks, avatarUrl, gender) { liveReplay(state, avatarUrl, gender) }
    Box(modifier = modifier.warmCard(20.dp).clickable(onClick = onOpenMap)) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // 保留上一帧取景，供 stickyFrame 沿用
            val stick = remember { arrayOfNulls<MapFrame>(1) }
            val pts = remember(state.points) { state.points.map { it.lat to it.lng } }
            // Recomputed when the points or the box size change, with dp values truncated to Int;
            // with no points the frame is null and the stored frame is left as it was.
            val frame = remember(pts, maxWidth, maxHeight) {
                if (pts.isEmpty()) null else { stick[0] = stickyFrame(stick[0], pts, maxWidth.value.toInt(), maxHeight.value.toInt()); stick[0] }
            }
            // With null data (fewer than two points, or no segment of two or more points), a plain
            // page-coloured box fills the space instead.
            if (data != null) TrackReplayView(data, Modifier.fillMaxSize(), lineColor = WarmColors.primary, frameOverride = frame)
            else Box(Modifier.fillMaxSize().background(WarmColors.page))
        }
        // The pill has no click handler of its own; a tap on it lands on the card's clickable and
        // calls onOpenMap.
        Row(
            Modifier.align(Alignment.BottomEnd).padding(10.dp).height(30.dp)
                .clip(RoundedCornerShape(50)).background(Color.White.copy(alpha = 0.94f)).padding(start = 10.dp, end = 12.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Icon(Icons.Filled.OpenInFull, null, Modifier.size(14.dp), tint = SbColors.Neutral.ink)
            Text("看地图", color = SbColors.Neutral.ink, fontSize = 12.sp, fontWeight = FontWeight.Black)
        }
    }
}

/** 录制中实时轨迹 → ReplayData（仅本人），供回放视图渲染。 */
private fun liveReplay(state: RecordUiState, avatarUrl: String?, gender: String?): ReplayData? {
    // At least two points are needed to draw any line.
    if (state.points.size < 2) return null
    // Points are split at the breaks, and any segment with fewer than two points is dropped; for
    // example, segments of 3 and 1 points leave only the 3-point one.
    val segs = segmentsOf(state.points, state.breaks)
        .map { seg -> seg.map { TimedPoint(it.lat, it.lng, it.tsMs) } }
        .filter { it.size >= 2 }
    // If every segment was a single point, there is nothing to draw.
    if (segs.isEmpty()) return null
    // The live member has fixed ids, is both viewer and owner, and always uses colour index 0.
    val me = ReplayMember(
        userId = "me", recordId = "live", nickname = null, avatarUrl = avatarUrl, gender = gender,
        isViewer = true, isOwner = true, hasTrack = true, segments = segs,
        distanceM = state.distanceM, elapsedSec = state.elapsedSec, paceSecPerKm = state.paceSecPerKm, colorIndex = 0,
    )
    // A SOLO replay with exactly one member and no title or session time.
    return ReplayData(recordId = "live", kind = "SOLO", title = null, sessionAtMs = null, members = listOf(me))
}
