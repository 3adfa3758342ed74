package com.rensavan.feature.route.track

import androidx.compose.runtime.Composable

import com.rensavan.feature.route.track.stats.GpsLevel
import com.rensavan.feature.route.track.ui.StatusPill
import com.rensavan.feature.route.track.ui.statusPill

// 추적 시작 전(IDLE)에는 GPS 상태를 상태 칩으로 표시한다.
internal fun IdlePillContent(
    idle: Boolean,
    sport: String?,
    idleGps: GpsLevel,
): @Composable () -> Unit = {
    if (idle) StatusPill(statusPill(RecordPhase.IDLE, sport, idleGps), false, true)
}
