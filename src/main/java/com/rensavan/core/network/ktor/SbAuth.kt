/*
 * Gives the Ktor client bearer authentication backed by AuthStateHolder: the current access token
 * goes on every request, and when Ktor asks for new tokens, one refresh call runs whose result is
 * written back to the holder or, on failure, clears the session.
 */
package com.rensavan.core.network.ktor

import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.network.ApiEnvelope
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Installs [Auth] + bearer provider wired to [AuthStateHolder]. Refresh posts to `auth/refresh`
 * through the same client, marked as a refresh-token request. If refresh fails, the session is
 * cleared and [refreshTokens] returns null.
 */
fun HttpClientConfig<*>.installSbAuth(authStateHolder: AuthStateHolder) {
    install(Auth) {
        bearer {
            // Attach the token up front instead of waiting for a 401 challenge.
            sendWithoutRequest { true }
            loadTokens {
                (authStateHolder.state.value as? AuthState.Authenticated)?.let {
                    BearerTokens(accessToken = it.accessToken, refreshToken = it.refreshToken)
                }
            }
            refreshTokens {
                val current = authStateHolder.state.value as? AuthState.Authenticated
                    ?: return@refreshTokens null
                // Any failure becomes null: network errors, a non-2xx reply thrown by the client's
                // response validator, an undecodable body, or an envelope whose data is null.
                val refreshed = runCatching {
                    client.post {
                        url("auth/refresh")
                        // Keeps the Auth plugin from adding tokens to, or refreshing on, this call
                        // itself.
                        markAsRefreshTokenRequest()
                        contentType(ContentType.Application.Json)
                        setBody(RefreshTokenRequest(refreshToken = current.refreshToken))
                    }.body<ApiEnvelope<RefreshTokenResponse>>().data
                }.getOrNull()

                if (refreshed == null) {
                    authStateHolder.clear()
                    null
                } else {
                    authStateHolder.setSession(
                        access = refreshed.accessToken,
                        refresh = refreshed.refreshToken,
                        expiresAt = refreshed.expiresAt,
                    )
                    BearerTokens(refreshed.accessToken, refreshed.refreshToken)
                }
            }
        }
    }
}
