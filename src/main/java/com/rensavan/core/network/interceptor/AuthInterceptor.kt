/*
 * Adds a bearer token to each outgoing OkHttp request while the shared auth state is
 * Authenticated, and forwards the request unchanged otherwise.
 */
package com.rensavan.core.network.interceptor

import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    private val authStateHolder: AuthStateHolder,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The state is read once per call, so a token change during this request only affects
        // later requests.
        val state = authStateHolder.state.value
        val original = chain.request()
        val request =
            if (state is AuthState.Authenticated) {
                original.newBuilder()
                    .header("Authorization", "Bearer ${state.accessToken}")
                    .build()
            } else {
                original
            }
        return chain.proceed(request)
    }
}
