/*
 * Wraps a list of ActivityMemberDto entries in one object that kotlinx.serialization can encode
 * and decode.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMembersResponse(
    val members: List<ActivityMemberDto>,
)
