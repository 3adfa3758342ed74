/*
 * Kotlinx-serializable grant record: only grantId and status are required, and the other three
 * fields become null when missing from the input.
 */
package com.rensavan.feature.insurance.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InsuranceGrantDto(
    val grantId: String,
    val status: String,
    val policyRef: String? = null,
    val broker: String? = null,
    val grantedAt: Long? = null,
)
