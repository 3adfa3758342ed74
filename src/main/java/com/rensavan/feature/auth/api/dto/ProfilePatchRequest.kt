/*
 * Serializable profile update body whose nickname, gender and city are always required.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

/**
 * Student and university fields default to null, so callers may leave them out.
 */
@Serializable
data class ProfilePatchRequest(
    val nickname: String,
    val gender: String,
    val city: String,
    val isStudent: Boolean? = null,
    val universityId: String? = null,
    val universityNameCustom: String? = null,
)
