/*
 * Answers OkHttp authentication challenges by refreshing the session and retrying with a new
 * Bearer header. A mutex serializes refreshes, so requests that failed with a stale token reuse
 * the token another request already stored. A failed refresh clears the session and gives up.
 */
package com.rensavan.core.network.auth

import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

@Singleton
class TokenAuthenticator @Inject constructor(
    private val refreshApi: TokenRefreshApi,
    private val authStateHolder: AuthStateHolder,
) : Authenticator {

    /**
     * Held across the state check and the refresh call so only one refresh runs at a time.
     */
    private val refreshMutex = Mutex()

    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        // Requests sent without an Authorization header are not retried, and returning null hands
        // the failed response back to the caller.
        val sentAuthHeader = response.request.header("Authorization")
            ?: return@runBlocking null

        refreshMutex.withLock {
            val currentState = authStateHolder.state.value
            // Without a signed-in session there is nothing to refresh, so the challenge is not
            // retried.
            if (currentState !is AuthState.Authenticated) return@withLock null

            // The token was already refreshed by another request; retry with the current one.
            val currentAuthHeader = "Bearer ${currentState.accessToken}"
            if (currentAuthHeader != sentAuthHeader) {
                return@withLock response.request.newBuilder()
                    .header("Authorization", currentAuthHeader)
                    .build()
            }

            // Any exception from the refresh call, such as a network error, becomes a failed
            // result instead of escaping.
            val refreshResult = runCatching {
                refreshApi.refresh(RefreshTokenRequest(currentState.refreshToken))
            }

            if (refreshResult.isSuccess) {
                val refreshed = refreshResult.getOrThrow()
                authStateHolder.setSession(
                    access = refreshed.accessToken,
                    refresh = refreshed.refreshToken,
                    expiresAt = refreshed.expiresAt,
                )
                response.request.newBuilder()
                    .header("Authorization", "Bearer ${refreshed.accessToken}")
                    .build()
            } else {
                // On failure the session is signed out and null ends the retry.
                authStateHolder.clear()
                null
            }
        }
    }
}
