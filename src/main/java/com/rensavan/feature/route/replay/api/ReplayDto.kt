package com.rensavan.feature.route.replay.api

import kotlinx.serialization.Serializable

/** records/{id}/replay 返回的回放场景 DTO。 */
@Serializable
data class ReplayDto(
    val recordId: String,
    val kind: String,
    val title: String? = null,
    val sessionAtMs: Long? = null,
    val sportType: String? = null,
    val members: List<ReplayMemberDto> = emptyList(),
)
