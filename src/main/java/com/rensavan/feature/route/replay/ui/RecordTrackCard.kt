/*
 * Derives display data for a sport record from its stored track: a has-track check, a stats row
 * whose third column depends on sport type, and a remembered thumbnail lambda. The stats path
 * stops at hasTrack, while the thumbnail path returns null when no single-track replay can be
 * built.
 */
package com.rensavan.feature.route.replay.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbTrackStats
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.records.detail.parseTrack
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.replay.formatPace
import com.rensavan.feature.route.replay.resolveElapsedSec
import com.rensavan.feature.route.replay.singleTrackReplay
import com.rensavan.feature.route.track.isSpeedSport
import com.rensavan.feature.route.track.ui.formatKm2
import com.rensavan.feature.route.track.ui.formatSpeedKmh

/*
 * 判断一条记录是否带轨迹，并从 [com.rensavan.feature.profile.records.data.model.SportRecord]
 * 复算统计行 / 回放缩略图。
 */

/** 是否带可回放的轨迹。 */
fun SportRecord.hasTrack(): Boolean = parseTrack(trackJson).isNotEmpty()

/** 折线回放的统计行（距离 / 时长 / 配速 或 均速 / 爬升）。无轨迹 → null。 */
fun SportRecord.trackStatsOrNull(): SbTrackStats? {
    // Records without a parsed track get no stats row, so callers can hide it.
    if (!hasTrack()) return null
    val sec = resolveElapsedSec(elapsedSec, distanceM, paceSecPerKm)
    // 爬升：整数米显示。
    val gain = trackStats?.elevation?.gainM?.toString()
    // A missing elapsed time shows as "--" rather than zero.
    val duration = sec?.let { formatDuration(it) } ?: "--"
    // Speed sports show average speed labelled in km/h; every other sport shows pace from
    // paceSecPerKm.
    return if (isSpeedSport(sportType)) {
        // Left null when elapsed time is missing or zero or distance is absent, which avoids
        // dividing by zero.
        val kmh = if (sec != null && sec > 0 && distanceM != null) distanceM.toDouble() / sec else null
        SbTrackStats(formatKm2(distanceM ?: 0), duration, formatSpeedKmh(kmh), paceUnit = "km/h", paceLabel = "均速", climb = gain)
    } else {
        SbTrackStats(formatKm2(distanceM ?: 0), duration, formatPace(paceSecPerKm), climb = gain)
    }

}

/** 单成员回放视图的内容构造器。 */
private fun thumbFor(data: ReplayData, isMine: Boolean): @Composable (Modifier) -> Unit = { m: Modifier ->
    TrackReplayView(data, m, lineColor = SbColors.Warm.primary)
}

/**
 * 列表缩略图：单成员轨迹回放。[isMine] 表示是否为自己的轨迹。
 * 无轨迹 → null。返回 Composable 内容构造器。
 */
@Composable
fun rememberRecordThumbnail(record: SportRecord, isMine: Boolean): (@Composable (Modifier) -> Unit)? {
    // Replay building is cached and rebuilt only when id, track JSON or track breaks change; a
    // null replay makes the whole function return null.
    val data = remember(record.id, record.trackJson, record.trackBreaks) {
        singleTrackReplay(record.id, record.trackJson, record.distanceM, record.elapsedSec, record.paceSecPerKm, record.trackBreaks)
    } ?: return null
    // Keyed on the replay data and isMine, so recompositions get the same lambda instance while
    // both are unchanged.
    return remember(data, isMine) {
        thumbFor(data, isMine)
    }
}
