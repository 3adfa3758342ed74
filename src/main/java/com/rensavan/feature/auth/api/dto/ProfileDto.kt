/*
 * Carries a user profile in serialized form, with plain strings and Long values as decoded, for
 * kotlinx.serialization to encode and decode.
 */
package com.rensavan.feature.auth.api.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if a field without a default is missing; absent optional fields become null, or
 * false for isStudent.
 */
@Serializable
data class ProfileDto(
    val id: String,
    val nickname: String? = null,
    val gender: String? = null,
    val city: String? = null,
    val verifyLevel: String,
    val phoneMasked: String,
    val status: String,
    val createdAt: Long,
    val lastLoginAt: Long,
    val isStudent: Boolean = false,
    val universityId: String? = null,
    val universityName: String? = null
)
