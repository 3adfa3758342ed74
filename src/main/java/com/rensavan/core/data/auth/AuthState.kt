/*
 * Session states: no session, local guest, or signed in with backend tokens and expiry.
 */
package com.rensavan.core.data.auth

sealed interface AuthState {
    data object Anonymous : AuthState

    /** Local guest session without backend tokens. */
    data object Guest : AuthState

    data class Authenticated(
        val accessToken: String,
        val refreshToken: String,
        val expiresAt: Long,
    ) : AuthState
}
