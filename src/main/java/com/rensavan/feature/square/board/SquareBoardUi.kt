/*
 * Turns square data into display values: node sizes ranked by distance, captions under nodes, the
 * subtitle, and the filter chips and one-line summary built from filter strings. Sport and level
 * strings are matched against enum entry names, so an unknown name yields no chip or summary part;
 * gender and radius only accept fixed literals.
 */
package com.rensavan.feature.square.board

import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.shell.home.distanceLabel
import com.rensavan.feature.square.data.model.SquareFilters
import com.rensavan.feature.square.data.model.SquareUser
import com.rensavan.feature.square.data.model.squareDistanceBucketLabel

/** 节点尺寸（dp），按距离远近分三档。 */
internal val SQUARE_NODE_SIZES = intArrayOf(64, 56, 50)

/** 中心「我」图钉直径（dp）。 */
internal const val SQUARE_ME_SIZE = 62

/** distance 升序决定节点大小：

前 1/3 最近 → 64；中 1/3 → 56；
后 1/3（最远 / 距离未知）→ 50。 */
internal fun squareNodeSizes(distances: List<Int?>): List<Int> {
    val n = distances.size
    if (n == 0) return emptyList()
    // Indices are sorted so known distances come first in ascending order and null distances come
    // last, with the original index breaking ties so equal distances keep input order.
    val order = distances.indices.sortedWith(
        compareBy<Int> { distances[it] == null }.thenBy { distances[it] ?: 0 }.thenBy { it },
    )
    val result = IntArray(n)
    order.forEachIndexed { rank, idx ->
        result[idx] = SQUARE_NODE_SIZES[(rank * 3 / n).coerceAtMost(2)]
    }
    return result.toList()
}

/** 节点下方的距离标签：有真实米数用 distanceLabel，否则回退桶文案。 */
internal fun squareNodeCaption(u: SquareUser): String? =
    distanceLabel(u.distanceM?.toDouble()) ?: squareDistanceBucketLabel(u.distanceBucket)

/** top 副标题：「附近 N 位搭子 · 点头像去 ta 的主页」。 */
internal fun squareSubtitle(othersCount: Int): String? =
    if (othersCount <= 0) null else "附近 $othersCount 位搭子 · 点头像去 ta 的主页"

/** 距离上限 chip 文案。 */
internal fun squareRadiusLabel(radius: String?): String? = when (radius) {
    "5" -> "5km 内"
    "10" -> "10km 内"
    "city" -> "同城"
    else -> null
}

/**
 * Returns null for a null name or one matching no SportType entry name exactly.
 */
private fun sportOf(name: String?) = name?.let { n -> SportType.entries.firstOrNull { it.name == n } }

private fun levelOf(name: String?) = name?.let { n -> SkillLevel.entries.firstOrNull { it.name == n } }

/** 当前筛选条件对应的 chip 行。 */
fun squareFilterChips(f: SquareFilters): List<SquareFilterChip> = buildList {
    when (f.gender) {
        "FEMALE" -> add(SquareFilterChip(SquareChipIcon.FEMALE, "女"))
        "MALE" -> add(SquareFilterChip(SquareChipIcon.MALE, "男"))
    }
    // Only the sport chip carries the matched SportType.
    sportOf(f.sport)?.let { add(SquareFilterChip(SquareChipIcon.SPORT, it.label, it)) }
    levelOf(f.level)?.let { add(SquareFilterChip(SquareChipIcon.LEVEL, it.label)) }
    squareRadiusLabel(f.radiusKm)?.let { add(SquareFilterChip(SquareChipIcon.DISTANCE, it)) }
}

/** 筛选总结文案：取已选项拼一行；全不选返「全部不限」。 */
internal fun squareFilterSummary(
    gender: String?,
    sport: String?,
    level: String?,
    radius: String?,
): String {
    val parts = listOfNotNull(
        when (gender) {
            "FEMALE" -> "女"
            "MALE" -> "男"
            else -> null
        },
        sportOf(sport)?.label,
        levelOf(level)?.label,
        squareRadiusLabel(radius),
    )
    // With nothing selected the joined string is empty, so the fallback text is returned.
    return parts.joinToString(" · ").ifEmpty { "全部不限" }
}
