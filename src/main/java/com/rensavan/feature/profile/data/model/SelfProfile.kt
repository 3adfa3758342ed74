package com.rensavan.feature.profile.data.model

/**
 * userId and verifyLevel are never null; coverUrl defaults to null when omitted.
 */
data class SelfProfile(
    val userId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val gender: String?,
    val city: String?,
    val verifyLevel: String,
    val sportPreferences: List<SportPref>,
    val coverUrl: String? = null,
)
