/*
 * Holds a serializable summary of one applicant's profile, where absent optional fields decode as
 * null or an empty preference list.
 */
package com.rensavan.feature.application.api.dto

import kotlinx.serialization.Serializable

/**
 * Fields without defaults (applicantUid, verifyLevel, profileCompleteness, accountAgeDays) must be
 * present when decoding, or deserialization fails.
 */
@Serializable
data class ApplicantSummaryDto(
    val applicantUid: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val gender: String? = null,
    val city: String? = null,
    val verifyLevel: String,
    val sportPreferences: List<SportPreferenceDto> = emptyList(),
    val profileCompleteness: Int,
    val accountAgeDays: Int,
    val lastActiveAt: Long? = null
)
