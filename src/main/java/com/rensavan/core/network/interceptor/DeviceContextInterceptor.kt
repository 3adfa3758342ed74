/*
 * Calls the provider on every request so the device values are read fresh, then sets the headers
 * on a rebuilt request and proceeds with it.
 */
package com.rensavan.core.network.interceptor

import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps the four device-context headers + a per-request `X-Trace-Id` on every request.
 */
@Singleton
class DeviceContextInterceptor @Inject constructor(
    private val deviceContextProvider: () -> DeviceContext,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val context = deviceContextProvider()
        // header() replaces rather than appends, so any caller-set value for these names is
        // overwritten; the trace id is the first 16 characters of a random UUID string, which
        // include two dashes.
        val request = chain.request().newBuilder()
            .header("X-Device-Id", context.deviceId)
            .header("X-App-Version", context.appVersion)
            .header("X-OS-Version", context.osVersion)
            .header("X-Device-Model", context.deviceModel)
            .header("X-Trace-Id", UUID.randomUUID().toString().take(16))
            .build()
        return chain.proceed(request)
    }
}
