/*
 * Lists the exclusive states of the verify screen; because the interface is sealed, a when over
 * them needs no else branch.
 */
package com.rensavan.feature.kyc.verify

import com.rensavan.feature.kyc.api.dto.KycStatusResponse
import com.rensavan.feature.kyc.data.KycMode

sealed interface KycVerifyUiState {
    data object Loading : KycVerifyUiState
    data class Verified(val status: KycStatusResponse) : KycVerifyUiState
    data class Options(val mode: KycMode) : KycVerifyUiState
    data class Error(val message: String) : KycVerifyUiState
}
