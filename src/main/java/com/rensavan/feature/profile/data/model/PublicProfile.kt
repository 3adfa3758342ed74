package com.rensavan.feature.profile.data.model

/** 他人公开资料 */
data class PublicProfile(
    val userId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val gender: String?,
    val city: String?,
    val verifyLevel: String,
    val sportPreferences: List<SportPref>,
    val lastActiveAt: Long?,
    val coverUrl: String? = null,
    val isStudent: Boolean = false,
    val universityName: String? = null,
)
