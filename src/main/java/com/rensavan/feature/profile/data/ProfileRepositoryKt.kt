@file:JvmName("ProfileRepositoryKt")

package com.rensavan.feature.profile.data

import com.rensavan.feature.profile.api.dto.PublicProfileDto
import com.rensavan.feature.profile.data.model.PublicProfile
import com.rensavan.feature.profile.data.model.SportPref

/**
 * Field-by-field DTO → domain mapper for [PublicProfileDto].
 */
fun PublicProfileDto.toDomain(): PublicProfile = PublicProfile(
    userId = userId,
    nickname = nickname,
    avatarUrl = avatarUrl,
    gender = gender,
    city = city,
    verifyLevel = verifyLevel,
    sportPreferences = sportPreferences.map { SportPref(it.sportType, it.skillLevel) },
    lastActiveAt = lastActiveAt,
    coverUrl = coverUrl,
    isStudent = isStudent,
    universityName = universityName,
)
