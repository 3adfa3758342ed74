/*
 * Serializable check-in body: a method string plus optional coordinates defaulting to null.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class CheckinRequest(
    val method: String,
    val lat: Double? = null,
    val lng: Double? = null,
)
