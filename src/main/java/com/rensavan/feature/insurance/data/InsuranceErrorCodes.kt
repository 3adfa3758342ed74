/*
 * Two string constants for insurance error codes, each equal to its name.
 */
package com.rensavan.feature.insurance.data

object InsuranceErrorCodes {
    const val INS_NOT_ELIGIBLE: String = "INS_NOT_ELIGIBLE"
    const val INS_ALREADY_CLAIMED: String = "INS_ALREADY_CLAIMED"
}
