package com.rensavan.feature

import com.rensavan.core.data.auth.AuthState

// Combines the current route with the auth state.
internal suspend fun routeAuthPair(route: String, auth: AuthState): Pair<String, AuthState> = route to auth
