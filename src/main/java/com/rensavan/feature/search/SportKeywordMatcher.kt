package com.rensavan.feature.search

import com.rensavan.feature.match.data.model.SportType

/**
 * Client-side sport intent matching: resolves alias/loose text to a
 * [SportType] before the query is sent to the API.
 */
private val ALIASES: Map<String, SportType> = mapOf(
    "羽球" to SportType.BADMINTON,
    "跑" to SportType.RUNNING, "夜跑" to SportType.RUNNING, "慢跑" to SportType.RUNNING,
    "撸铁" to SportType.FITNESS, "健身房" to SportType.FITNESS, "力量训练" to SportType.FITNESS,
    "单车" to SportType.CYCLING, "骑车" to SportType.CYCLING, "自行车" to SportType.CYCLING,
    "乒乓" to SportType.PINGPONG,
    "篮球场" to SportType.BASKETBALL,
    "爬山" to SportType.MOUNTAINEERING,
    "徒步旅行" to SportType.HIKING,
    "游水" to SportType.SWIMMING, "泳" to SportType.SWIMMING,
    "普拉提斯" to SportType.PILATES,
    "尊巴" to SportType.DANCE,
    "攀登" to SportType.CLIMBING, "抱石" to SportType.CLIMBING,
    "滑雪场" to SportType.SKIING,
    "溜冰" to SportType.SKATING,
    "越野" to SportType.TRAILRUNNING, "越野跑步" to SportType.TRAILRUNNING,
    "浆板" to SportType.PADDLEBOARD, "立式桨板" to SportType.PADDLEBOARD, "sup" to SportType.PADDLEBOARD,
)

/** All sports that free text may resolve to (OTHER excluded). */
private val MATCHABLE: List<SportType> =
    SportType.entries.filterNot { it == SportType.OTHER }

/**
 * Resolve free text to a [SportType].
 *
 * Order matters:
 *  1. exact sport label (case-insensitive)
 *  2. alias/loose map, first with the trimmed text, then lowercased
 *  3. the first label contained in the query
 */
internal fun matchSport(q: String): SportType? {
    val s = q.trim()
    // Blank or whitespace-only input never resolves to a sport.
    if (s.isEmpty()) return null
    val lower = s.lowercase()
    // An exact label wins before any alias and is compared case-insensitively.
    val canon = MATCHABLE.firstOrNull { it.label.lowercase() == lower }
    if (canon != null) return canon
    ALIASES[s]?.let { return it }
    // The second lookup lets cased input such as "SUP" hit the lowercase alias keys.
    ALIASES[lower]?.let { return it }
    // In the substring fallback, the first entry in enum order whose label appears anywhere in the
    // text wins.
    return MATCHABLE.firstOrNull { lower.contains(it.label.lowercase()) }
}
