/*
 * Serializable request body with a required list of sport types and optional profile, certificate,
 * price and service-area fields.
 */
package com.rensavan.feature.coach.api.dto

import kotlinx.serialization.Serializable

/**
 * Only sportTypes lacks a default, so incoming JSON may omit every other field and get null or an
 * empty list.
 */
@Serializable
data class CreateCoachRequest(
    val sportTypes: List<String>,
    val bio: String? = null,
    val certImageUrls: List<String> = emptyList(),
    val priceFen: Int? = null,
    val serviceLat: Double? = null,
    val serviceLng: Double? = null,
    val serviceAreaText: String? = null,
)
