package com.rensavan.feature.route.bind

import kotlinx.serialization.Serializable

/** 轨迹绑定候选项的 wire DTO；对外映射为更窄的 [BindTarget]。 */
@Serializable
data class TrackCandidateDto(
    val kind: String,
    val refId: String,
    val recordId: String? = null,
    val title: String,
    val sessionAtMs: Long? = null,
    val hasTrack: Boolean = false,
)
