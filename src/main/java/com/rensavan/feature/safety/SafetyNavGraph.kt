/*
 * Adds the safety destinations to a navigation graph: route safety/center shows SafetyCenterScreen
 * with the passed controller.
 */
package com.rensavan.feature.safety

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import com.rensavan.feature.safety.safetycenter.SafetyCenterScreen

fun NavGraphBuilder.safetyNavGraph(navController: NavController) {
    composable("safety/center") {
        SafetyCenterScreen(navController)
    }
}
