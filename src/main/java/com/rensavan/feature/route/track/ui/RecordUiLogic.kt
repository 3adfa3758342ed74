/*
 * Turns recording state into map cameras and display text without holding any state of its own.
 * cameraFor chooses a camera for each view mode. stickyFrame keeps the previous frame until a key
 * point drifts into its 7.5% edge margin. The remaining functions turn GPS level, phase, speed and
 * distance into labels.
 */
package com.rensavan.feature.route.track.ui

import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapCamera
import com.rensavan.feature.route.map.SbMapInsets
import com.rensavan.feature.route.map.boundsOf
import com.rensavan.feature.route.replay.MapFrame
import com.rensavan.feature.route.replay.fitFrame
import com.rensavan.feature.route.replay.project
import com.rensavan.feature.route.track.RecordPhase
import com.rensavan.feature.route.track.sportActiveLabel
import com.rensavan.feature.route.track.stats.GpsLevel
import kotlin.math.roundToInt

/** 记录模式纯逻辑（可单测）：地图模式切换 / 相机 / hysteresis 关键点保留 / 状态胶囊。 */

/** FOLLOW↔OVERVIEW 切换（FREE 也切回 FOLLOW）。 */
fun MapViewMode.toggled(): MapViewMode =
    if (this == MapViewMode.FOLLOW) MapViewMode.OVERVIEW else MapViewMode.FOLLOW

/** 按钮文案 = 「下一步要进入的模式」。 */
fun mapModeButtonLabel(m: MapViewMode): String = if (m == MapViewMode.FOLLOW) "全览" else "跟随"

/**
 *  - FOLLOW：跟随跑者当前位置（null 则不动相机）；
 *  - OVERVIEW：轨迹 + 当前点一起 fit bounds（无点则不动相机）；
 *  - FREE：不驱动相机——用户拖动即是真值。
 */
fun cameraFor(m: MapViewMode, current: LatLng?, track: List<LatLng>, insets: SbMapInsets): SbMapCamera? =
    when (m) {
        MapViewMode.FREE -> null
        MapViewMode.FOLLOW -> current?.let(SbMapCamera::Follow)
        // The current point is appended so that the fitted bounds cover the runner as well as the
        // track; a null from boundsOf produces no camera.
        MapViewMode.OVERVIEW -> boundsOf(track + listOfNotNull(current))?.let { SbMapCamera.Overview(it, insets) }
    }

/**
 * hysteresis：所有关键点仍落在预留边距内则保留上一帧 frame
 * （地图不动、不重排）；否则重新 fit。
 */
fun stickyFrame(prev: MapFrame?, points: List<Pair<Double, Double>>, widthDp: Int, heightDp: Int): MapFrame {
    // An empty points list passes all(), so any existing frame is kept.
    if (prev != null && points.all { (lat, lng) -> inside(prev, lat, lng) }) return prev
    return fitFrame(points, widthDp, heightDp, 0.25)
}

private fun inside(f: MapFrame, lat: Double, lng: Double): Boolean {
    val p = project(f, lat, lng)
    // The margin is 7.5% per side: a frame 400 px wide accepts x values from 30 to 370.
    val mx = f.widthPx * 0.075
    val my = f.heightPx * 0.075
    return p.x in mx..(f.widthPx - mx) && p.y in my..(f.heightPx - my)
}

fun gpsLabel(level: GpsLevel): String = when (level) {
    GpsLevel.GOOD -> "GPS 良好"
    GpsLevel.FAIR -> "GPS 一般"
    GpsLevel.WEAK -> "GPS 弱"
    GpsLevel.SEARCHING -> "正在定位…"
}

/** 顶栏状态胶囊（纯 phase + 活动 + GPS → 文案）。 */
fun statusPill(phase: RecordPhase, sport: String?, gps: GpsLevel): String = when (phase) {
    RecordPhase.PAUSED -> "已暂停 · 暂停中走的路不计入"
    RecordPhase.RECORDING -> "${sportActiveLabel(sport)} · ${gpsLabel(gps)}"
    else -> "准备开始 · ${gpsLabel(gps)}"
}

/** m/s → km/h 显示（1 位小数；非有限值或 ≤0 → "--"）。 */
fun formatSpeedKmh(mps: Double?): String {
    if (mps == null || !mps.isFinite() || mps <= 0) return "--"
    // Speed is scaled to tenths of km/h and rounded: 2.5 m/s gives 90, which is shown as 9.0.
    val t = (mps * 3.6 * 10).roundToInt()
    return "${t / 10}.${t % 10}"
}

/** 米 → 千米（2 位小数；负数 clamp 到 0）。 */
fun formatKm2(m: Int): String {
    // Integer division truncates to hundredths of a km: 1234 m gives 123, which is shown as 1.23.
    val t = m.coerceAtLeast(0) / 10
    // Padding keeps the leading zero, so 50 m shows as 0.05.
    return "${t / 100}.${(t % 100).toString().padStart(2, '0')}"
}
