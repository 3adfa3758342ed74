package com.rensavan.feature.route.bind

import com.rensavan.feature.route.stats.api.TrackStatsDto
import kotlinx.serialization.Serializable

// Trace 绑定请求体：把轨迹（trackJson）绑定到 kind/refId 指定的记录；
// 可选字段缺省为 null（replace 缺省 false），序列化时不写出缺省值。
@Serializable
data class TrackBindingRequest(
    val kind: String,
    val refId: String,
    val trackJson: String,
    val startedAtMs: Long,
    val endedAtMs: Long,
    val elapsedSec: Int? = null,
    val paceSecPerKm: Int? = null,
    val text: String? = null,
    val imageUrls: List<String>? = null,
    val visibility: String? = null,
    val replace: Boolean = false,
    val distanceM: Int? = null,
    val trackBreaks: List<Int>? = null,
    val trackStats: TrackStatsDto? = null,
)
