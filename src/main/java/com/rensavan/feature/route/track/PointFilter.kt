/*
 * Filters raw GPS fixes: maxSpeedMpsFor gives each sport's speed ceiling, and acceptPoint checks
 * accuracy and then time order and implied speed against the previous point.
 */
package com.rensavan.feature.route.track

import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.haversineM

/** 精度差于此值（米）的定位视为漂移点（与 GPS 信号「弱」的界线一致）。 */
internal const val MAX_ACCEPT_ACCURACY_M = 50f

/** 各运动的生理速度上限（m/s），超出即视为 GPS 跳点。 */
fun maxSpeedMpsFor(sport: String?): Double = when (sport) {
    RouteSportType.CYCLING.name -> 25.0
    RouteSportType.HIKING.name, RouteSportType.MOUNTAINEERING.name, RouteSportType.RIVERTRACING.name -> 6.0
    RouteSportType.KAYAK.name, RouteSportType.PADDLEBOARD.name -> 8.0
    else -> 12.0   // 跑步 / 越野跑 / 兜底
}

/**
 * 逐点去漂：精度过差、时间不前进或相对上一点 [last] 速度超过 [maxSpeedMps] 的点被丢弃。
 * [last] 为 null（会话或新段的首点）时只看精度。
 */
internal fun acceptPoint(last: TrackPoint?, p: TrackPoint, maxSpeedMps: Double): Boolean {
    // Written as a negated <= so a NaN accuracy also fails.
    if (!(p.accuracyM <= MAX_ACCEPT_ACCURACY_M)) return false
    if (last == null) return true
    val dtSec = (p.tsMs - last.tsMs) / 1000.0
    if (dtSec <= 0) return false
    // E.g. 30 m in 2 s is 15 m/s, which passes the 25.0 cycling limit but fails the 12.0 default.
    return haversineM(LatLng(last.lat, last.lng), LatLng(p.lat, p.lng)) / dtSec <= maxSpeedMps
}
