package com.rensavan.feature.kyc.sdk

/**
 * The three ways the verification-SDK hand-off can conclude — a sealed hierarchy
 * so callers `when`-match exhaustively.
 *
 * Carries only the SDK's own completion code + display detail.
 */
sealed interface RealPersonOutcome {

    /**
     * The SDK ran its verify flow to completion. "Completed" is NOT "passed" —
     * the definitive verdict comes from the server.
     */
    data class Submitted(val sdkCode: String, val sdkDetail: String? = null) : RealPersonOutcome

    /** The user backed out before completing verification. */
    data object Cancelled : RealPersonOutcome

    /** The SDK could not launch. */
    data class LaunchFailed(val code: String, val message: String?) : RealPersonOutcome
}
