/*
 * Serializable member; nickname and avatarUrl default to null when absent, uid and role are
 * required.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class ActivityMemberDto(
    val uid: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val role: String,
)
