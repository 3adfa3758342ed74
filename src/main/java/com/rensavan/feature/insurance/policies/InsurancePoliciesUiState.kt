/*
 * Holds the policies screen state, which starts loading with no grants and no error.
 */
package com.rensavan.feature.insurance.policies

import com.rensavan.feature.insurance.api.dto.InsuranceGrantDto

data class InsurancePoliciesUiState(
    val loading: Boolean = true,
    val grants: List<InsuranceGrantDto> = emptyList(),
    val error: String? = null,
)
