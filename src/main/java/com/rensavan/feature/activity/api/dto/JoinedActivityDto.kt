/*
 * Serializable activity entry whose signup status, bib number and order default to null when
 * absent.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class JoinedActivityDto(
    val activity: ActivityItemDto,
    val signupStatus: String? = null,
    val bibNo: Int? = null,
    val order: MyActivityOrderDto? = null,
)
