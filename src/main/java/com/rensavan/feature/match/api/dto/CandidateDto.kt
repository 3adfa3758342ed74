/*
 * Carries one match candidate as a serializable data class; fields with defaults may be absent
 * from decoded input.
 */
package com.rensavan.feature.match.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults, such as userId and matchScore, must be present when decoding.
 */
@Serializable
data class CandidateDto(
    val userId:         String,
    val nickname:       String? = null,
    val city:           String,
    val skillLevel:     String,
    val lastActiveAt:   Long,
    val matchScore:     Double,
    val gender:         String,
    val verifyLevel:    String = "L1",
    val avatarUrl: String? = null,
    val isStudent: Boolean = false,
    val universityName: String? = null,
    val sameUniversity: Boolean = false,
)
