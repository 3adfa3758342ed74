package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

/** 领队审批报名请求体。 */
@Serializable
data class ReviewSignupRequest(
    val targetUid: String,
    val approve: Boolean,
)
