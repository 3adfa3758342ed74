/*
 * Profile record with required userId and verifyLevel, nullable personal fields, SportPref
 * entries, and a coverUrl defaulting to null.
 */
package com.rensavan.feature.profile.data.model

data class SelfProfile(
    val userId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val gender: String?,
    val city: String?,
    val verifyLevel: String,
    val sportPreferences: List<SportPref>,
    val coverUrl: String? = null,
) {
    /** 展示名：没有昵称时显示「用户」。 */
    val displayName: String get() = nickname ?: "用户"
}
