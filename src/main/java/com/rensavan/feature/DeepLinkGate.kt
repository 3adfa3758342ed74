/*
 * Route predicate called like a function; a null route never passes the gate.
 */
package com.rensavan.feature

/**
 * 当前路由非空且不在 [DEEP_LINK_GATE_ROUTES] 中时返回 true。
 */
private class DeepLinkGate {
    operator fun invoke(currentRoute: String?): Boolean =
        currentRoute != null && currentRoute !in DEEP_LINK_GATE_ROUTES
}
