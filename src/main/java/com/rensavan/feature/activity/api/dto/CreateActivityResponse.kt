/*
 * Serializable result of creating an activity, holding its identifier and status.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateActivityResponse(
    val activityId: String,
    val status: String,
)
