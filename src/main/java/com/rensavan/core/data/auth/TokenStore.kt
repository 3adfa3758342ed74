package com.rensavan.core.data.auth

/**
 * Holds the tokens that AuthStateHolder writes through and hydrates from.
 */
interface TokenStore {
    suspend fun accessToken(): String?

    suspend fun refreshToken(): String?

    /** Token expiry, or null when unknown. */
    suspend fun expiresAt(): Long?

    suspend fun setSession(access: String, refresh: String, expiresAt: Long)

    suspend fun clear()
}
