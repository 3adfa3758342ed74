package com.rensavan.feature.kyc.sdk

import com.rensavan.feature.kyc.api.dto.KycStartResponse

/** Authorizes with the given start response and returns the resulting token. */
interface NetAuthLauncher {
    /**
     * Suspending, so an implementation may wait for the user; the fake returns at once.
     */
    suspend fun authorize(start: KycStartResponse): String
}
