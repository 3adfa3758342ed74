/*
 * Serializable result of a group join: group and member IDs, status as plain text, and join time.
 */
package com.rensavan.feature.group.api.dto

import kotlinx.serialization.Serializable

@Serializable
public data class JoinGroupResponse(
    val groupId: String,
    val memberId: String,
    val status: String,
    val joinedAt: Long,
)
