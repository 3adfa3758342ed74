/*
 * Immutable form state for the identity screen; the view model replaces it through copy.
 */
package com.rensavan.feature.kyc.identity

import com.rensavan.feature.kyc.data.IdCardNumber
import com.rensavan.feature.kyc.data.KycMode

/**
 * canSubmit needs a resolved route, a trimmed name of 2 to 20 characters, a valid ID number,
 * consent and no request in flight; e.g. a name of " A " trims to length 1 and blocks submission.
 */
data class KycIdentityUiState(
    val name: String = "",
    val certNo: String = "",
    val authorized: Boolean = false,
    val certNoError: String? = null,
    val mode: KycMode? = null,
    val route: KycRoute? = null,
    val submitting: Boolean = false,
    val error: String? = null,
    val verified: Boolean = false,
    val supplement: Boolean = false,
) {
    /** route 未确定时恒为 false。 */
    val canSubmit: Boolean
        get() = route != null &&
            name.trim().length in 2..20 &&
            IdCardNumber.isValid(certNo) &&
            authorized &&
            !submitting
}
