package com.rensavan.feature.kyc.thirdparty

import com.rensavan.feature.kyc.api.dto.KycResultResponse

/**
 * States for the thirdparty KYC in-app screen: only progress, success, and
 * failure render.
 */
sealed interface ThirdPartyUiState {
    /**
     * Verifying is the view model's initial state, so progress shows before begin is ever called.
     */
    data object Verifying : ThirdPartyUiState
    data class Success(val result: KycResultResponse) : ThirdPartyUiState
    data class Failed(
        val message: String,
        val showSupportHint: Boolean,
        /** Whether the verdict screen offers a retry button. Most failures are
         *  retryable; the missing-identity dead end (`failMissingIdentity`) is not. */
        val retryable: Boolean = true,
    ) : ThirdPartyUiState
}
