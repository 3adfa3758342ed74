package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

/** 自身 */
@Serializable
data class SelfProfileDto(
    val id: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val city: String? = null,
    val verifyLevel: String,
    val phoneMasked: String,
    val status: String,
    val createdAt: Long,
    val lastLoginAt: Long,
    val coverUrl: String? = null,
)
