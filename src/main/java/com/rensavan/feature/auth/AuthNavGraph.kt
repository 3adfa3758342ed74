/*
 * Registers the four authentication screens as routes on the navigation graph. Each screen gets
 * the same NavController, so screens move between each other by these route strings.
 */
package com.rensavan.feature.auth

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.rensavan.feature.auth.login.AuthLoginScreen
import com.rensavan.feature.auth.profile.ProfileSetupScreen
import com.rensavan.feature.auth.settings.AccountSettingsScreen
import com.rensavan.feature.auth.sms.SmsVerifyScreen

fun NavGraphBuilder.authNavGraph(
    navController: NavController,
) {
    // Route strings must exactly match what the screens pass when they navigate, and a mismatched
    // string is not caught at compile time.
    composable("auth/login") {
        AuthLoginScreen(navController = navController)
    }
    composable("auth/sms") {
        SmsVerifyScreen(navController = navController)
    }
    composable("auth/profile-setup") {
        ProfileSetupScreen(navController = navController)
    }
    composable("auth/settings") {
        AccountSettingsScreen(navController = navController)
    }
}
