package com.rensavan.core.network.interceptor

/**
 * Supplies the opaque device-fingerprint token for [FingerprintInterceptor].
 *
 * Returns null when the token is unavailable.
 */
fun interface FingerprintProvider {
    /**
     * Called once per non-GET request; null sends that request without X-Fingerprint.
     */
    fun current(): String?
}
