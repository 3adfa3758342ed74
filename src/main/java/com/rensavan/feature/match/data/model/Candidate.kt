package com.rensavan.feature.match.data.model

import com.rensavan.feature.auth.data.model.Gender

/**
 * 一名候选活动者。
 */
data class Candidate(
    val userId: String,
    val nickname: String?,
    val gender: Gender,
    val city: String,
    val skillLevel: SkillLevel,
    val lastActiveAt: Long,
    val matchScore: Double,
    val verifyLevel: String,
    val avatarUrl: String?,
    val isStudent: Boolean = false,
    val universityName: String? = null,
    val sameUniversity: Boolean = false
)
