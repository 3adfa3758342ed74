/*
 * Serializable request holding a slot's start and end as millisecond Long values, both required
 * since neither has a default.
 */
package com.rensavan.feature.coach.booking.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class PublishSlotRequest(
    val startAtMillis: Long,
    val endAtMillis: Long,
)
