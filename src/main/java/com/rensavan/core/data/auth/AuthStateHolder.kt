/*
 * Holds the current AuthState as a StateFlow and keeps it in step with TokenStore: hydrate loads a
 * stored session, setSession and clear write the store before changing state, and setGuest changes
 * only the in-memory state.
 */
package com.rensavan.core.data.auth

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AuthStateHolder(
    private val tokenStore: TokenStore,
    initialState: AuthState = AuthState.Anonymous,
) {
    private val _state = MutableStateFlow<AuthState>(initialState)

    val state: StateFlow<AuthState> = _state.asStateFlow()

    suspend fun hydrate() {
        // If either token is missing, hydrate returns early and the state is unchanged.
        val access = tokenStore.accessToken() ?: return
        val refresh = tokenStore.refreshToken() ?: return
        // An unknown expiry becomes 0L.
        val expires = tokenStore.expiresAt() ?: 0L
        _state.value = AuthState.Authenticated(access, refresh, expires)
    }

    suspend fun setSession(access: String, refresh: String, expiresAt: Long) {
        // The store is written first, so if that write throws, the state stays unchanged.
        tokenStore.setSession(access, refresh, expiresAt)
        _state.value = AuthState.Authenticated(access, refresh, expiresAt)
    }

    suspend fun clear() {
        tokenStore.clear()
        _state.value = AuthState.Anonymous
    }

    /**
     * Switches to guest mode unless already authenticated. Skips [clear],
     * so any stored tokens stay in the store.
     */
    fun setGuest() {
        if (_state.value is AuthState.Authenticated) return
        _state.value = AuthState.Guest
    }
}
