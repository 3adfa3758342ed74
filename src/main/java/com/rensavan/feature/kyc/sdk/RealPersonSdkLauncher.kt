package com.rensavan.feature.kyc.sdk

/**
 * Abstracts the verification SDK hand-off so the
 * [com.rensavan.feature.kyc.data.KycRepository] flow can be unit-tested with a
 * fake.
 */
interface RealPersonSdkLauncher {

    /** False → the SDK is not available on this build. */
    val supported: Boolean

    /** The device meta-info ticket. */
    suspend fun metaInfo(): String?

    /**
     * Run the SDK's verification flow and return only the completion outcome
     * (see [RealPersonOutcome]).
     */
    suspend fun verify(certifyId: String): RealPersonOutcome
}
