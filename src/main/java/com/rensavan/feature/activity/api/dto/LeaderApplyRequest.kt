/*
 * Serializable request with required experience and sports; the certificate image URL may be left
 * out.
 */
package com.rensavan.feature.activity.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class LeaderApplyRequest(
    val experience: String,
    val sports: List<String>,
    val certImageUrl: String? = null,
)
