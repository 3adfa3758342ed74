/*
 * Holds a user's public profile in a form kotlinx.serialization can encode and decode.
 */
package com.rensavan.feature.profile.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if userId or verifyLevel is absent, while any other missing field takes its
 * default of null, false or an empty list.
 */
@Serializable
data class PublicProfileDto(
    val userId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val city: String? = null,
    val verifyLevel: String,
    val sportPreferences: List<SportPreferenceDto> = emptyList(),
    val lastActiveAt: Long? = null,
    val coverUrl: String? = null,
    val isStudent: Boolean = false,
    val universityName: String? = null,
)
