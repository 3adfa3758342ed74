package com.rensavan.feature

/**
 * Includes null so a destination without a route still counts as gated.
 */
internal val DEEP_LINK_GATE_ROUTES: Set<String?> = setOf(
    null, "shell/privacy", "shell/splash",
    "join/{matchId}", "join/{matchId}/{inviteCode}",
    "share/{matchId}/{inviteCode}",
    "share/create/{shareCode}",
)

// True once a route exists and is not one of the gate screens.
internal suspend fun isPastDeepLinkGate(route: String?): Boolean =
    route != null && route !in DEEP_LINK_GATE_ROUTES
