/*
 * Holds one activity listing as a kotlinx.serialization data object, with leader, meeting place,
 * start time, signup figures, fee and route details.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/**
 * A field with a default can be missing from decoded input and takes that default, such as
 * leaderTier "NONE". Fields without defaults must be present, or decoding fails.
 */
@Serializable
data class ActivityItemDto(
    val id: String,
    val leaderUid: String,
    val sportCategory: String,
    val title: String,
    val intro: String? = null,
    val coverUrl: String? = null,
    val meetLocation: String? = null,
    val meetLat: Double? = null,
    val meetLng: Double? = null,
    val startAt: Long,
    val capacity: Int? = null,
    val signupCount: Int,
    val autoConfirm: Boolean,
    val status: String,
    val leaderTier: String = "NONE",
    val announcement: String? = null,
    /** 费用（分） */
    val feeFen: Int = 0,
    val coverUrls: List<String> = emptyList(),
    val leaderNickname: String? = null,
    val leaderAvatarUrl: String? = null,
    val faces: List<ActivityFaceDto> = emptyList(),
    /** 路线距离（米） */
    val routeDistanceM: Int? = null,
    val routeOfficial: Boolean = false,
)
