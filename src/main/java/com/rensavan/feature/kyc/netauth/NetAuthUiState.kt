package com.rensavan.feature.kyc.netauth

import com.rensavan.feature.kyc.api.dto.KycResultResponse

/** Net-auth progress / result. */
sealed interface NetAuthUiState {
    /* Verification in progress. */
    data object Verifying : NetAuthUiState

    /* Backend confirmed pass. */
    data class Success(val result: KycResultResponse) : NetAuthUiState

    /* Verification should fall back to the third-party path. */
    data object FallbackToThirdParty : NetAuthUiState

    /* KYC feature is turned off. */
    data object FeatureOff : NetAuthUiState

    /**
     * Covers cancellation, rejection, expiry and errors alike; message is the text to show.
     */
    data class Failed(val message: String) : NetAuthUiState
}
