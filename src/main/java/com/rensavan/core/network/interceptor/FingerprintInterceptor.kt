package com.rensavan.core.network.interceptor

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends `X-Fingerprint` on every mutating (non-GET) request when the
 * [FingerprintProvider] has produced a token. GETs pass untouched (no header).
 */
@Singleton
class FingerprintInterceptor @Inject constructor(
    private val provider: FingerprintProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only GET is exempt; HEAD, DELETE and every other method still get the header.
        if (request.method == "GET") return chain.proceed(request)
        // With no token, the request goes out unchanged rather than failing.
        val fingerprint = provider.current() ?: return chain.proceed(request)
        return chain.proceed(
            request.newBuilder().header("X-Fingerprint", fingerprint).build(),
        )
    }
}
