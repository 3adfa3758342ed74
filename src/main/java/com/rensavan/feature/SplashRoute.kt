/*
 * Composable route for the splash destination: it builds one navigation callback that maps each
 * SplashNavTarget to a route and passes it to SplashScreen as onTarget.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.shell.splash.SplashNavTarget
import com.rensavan.feature.shell.splash.SplashScreen

internal class SplashRoute(private val nav: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                        // Because remember is keyed on nav, the same lambda survives
                        // recompositions, so SplashScreen gets a new callback only when the
                        // controller instance changes.
                        val onNavigate: (SplashNavTarget) -> Unit = remember(nav) { { target ->
                            when (target) {
                                SplashNavTarget.GoLogin ->
                                    nav.navigate("auth/login") {
                                        // The inclusive popUpTo also removes the splash entry, so
                                        // pressing back from the next screen does not return to
                                        // splash; every branch below does the same.
                                        popUpTo("shell/splash") { inclusive = true }
                                    }
                                SplashNavTarget.GoProfileSetup ->
                                    nav.navigate("auth/profile-setup") {
                                        popUpTo("shell/splash") { inclusive = true }
                                    }
                                SplashNavTarget.GoMain ->
                                    nav.navigate("main") {
                                        popUpTo("shell/splash") { inclusive = true }
                                    }
                                SplashNavTarget.GoVenueMain ->
                                    nav.navigate("venue/main") {
                                        popUpTo("shell/splash") { inclusive = true }
                                    }
                                // GoGuestMain opens the same main route as GoMain, with the same
                                // pop rule; only the target value differs.
                                SplashNavTarget.GoGuestMain ->
                                    nav.navigate("main") {
                                        popUpTo("shell/splash") { inclusive = true }
                                    }
                            }
                        } }
                        SplashScreen(onTarget = onNavigate)
    }
}
