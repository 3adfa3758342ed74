/*
 * Maps a sport's enum name to spoken wording: a verb for distance done, an in-progress label, and
 * whether speed is reported.
 */
@file:JvmName("SportWordingKt")

package com.rensavan.feature.route.track

import com.rensavan.feature.route.data.model.RouteSportType

/**
 * 运动类型相关的播报用语。
 */

/** 按运动类型返回「已跑/已骑/已划/已走」。 */
internal fun sportVerb(sport: String?): String = when (sport) {
    RouteSportType.CYCLING.name -> "已骑"
    RouteSportType.KAYAK.name, RouteSportType.PADDLEBOARD.name -> "已划"
    // Matched as a plain string; null or unknown names fall through to the running verb.
    RouteSportType.HIKING.name, RouteSportType.MOUNTAINEERING.name, "RIVERTRACING" -> "已走"
    else -> "已跑"   // 其他 / 兜底
}

/** "<运动>中"称谓——sport 枚举名 → RouteSportType.label + "中"；找不到时为"运动中"。 */
internal fun sportActiveLabel(sport: String?): String =
    RouteSportType.entries.firstOrNull { it.name == sport }?.label?.plus("中") ?: "运动中"

/** 是否为速度类运动：仅骑行。 */
internal fun isSpeedSport(sport: String?): Boolean = sport == RouteSportType.CYCLING.name
