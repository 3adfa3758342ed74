/*
 * Serializable body holding the insurance grants list returned by the policies call.
 */
package com.rensavan.feature.insurance.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class InsurancePoliciesResponse(
    val grants: List<InsuranceGrantDto>,
)
