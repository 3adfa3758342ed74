/*
 * Retries a GET once, after a 200 ms pause, when its first response has a 5xx status; the second
 * response is returned whatever its code.
 */
package com.rensavan.core.network.interceptor

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class RetryInterceptor @Inject constructor() : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val shouldRetry = request.method == "GET" && response.code in 500..599
        if (!shouldRetry) return response

        // The first response is closed before proceeding again, since it is discarded.
        response.close()
        Thread.sleep(200)
        return chain.proceed(request)
    }
}
