package com.rensavan.feature.common.nav

import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

fun shouldNavigate(
    currentState: Lifecycle.State?,
    currentRoute: String?,
    target: String,
): Boolean {
    // No current entry (null state) allows navigation; any state other than RESUMED, such as
    // during a transition, blocks it.
    if (currentState != null && currentState != Lifecycle.State.RESUMED) return false
    // A target equal to the current route is dropped, so repeated taps push no duplicate entry.
    if (currentRoute != null && currentRoute == target) return false
    return true
}

/**
 * Safe variant of [NavController.navigate]. Enforces:
 *  • the current entry, if any, must be RESUMED
 *  • same-route is a no-op
 *
 * Returns `true` if the navigate was issued, `false` if it was ignored as a race.
 */
fun NavController.navigateSafely(
    route: String,
    builder: NavOptionsBuilder.() -> Unit = {},
): Boolean {
    val entry = currentBackStackEntry
    val state = entry?.lifecycle?.currentState
    if (!shouldNavigate(state, entry?.destination?.route, route)) return false
    navigate(route, builder)
    return true
}

/**
 * A null state still lets the pop through, leaving popBackStack to report the outcome.
 */
fun shouldPop(currentState: Lifecycle.State?): Boolean =
    currentState == null || currentState == Lifecycle.State.RESUMED

/**
 * Safe variant of [NavController.popBackStack]. Skips the pop when the current
 * entry is not in RESUMED state.
 *
 * Returns the result of the pop if it was issued, `false` if it was ignored as unsafe.
 */
fun NavController.popBackStackSafely(): Boolean {
    val state = currentBackStackEntry?.lifecycle?.currentState
    if (!shouldPop(state)) return false
    return popBackStack()
}

/**
 * Call form of [NavController.navigateSafely] for callers that hold the controller as an argument.
 */
@JvmName("navigateSafelyWith")
fun navigateSafely(nav: NavController, route: String): Boolean = nav.navigateSafely(route)

/**
 * Call form of [NavController.popBackStackSafely] for callers that hold the controller as an
 * argument.
 */
@JvmName("popBackStackSafelyWith")
fun popBackStackSafely(nav: NavController): Boolean = nav.popBackStackSafely()
