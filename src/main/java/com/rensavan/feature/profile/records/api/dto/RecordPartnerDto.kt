/*
 * Serializable partner entry where only uid is required, while nickname and avatarUrl decode to
 * null when absent.
 */
package com.rensavan.feature.profile.records.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class RecordPartnerDto(
    val uid: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
)
