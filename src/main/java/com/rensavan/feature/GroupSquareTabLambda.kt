/*
 * Wraps the group square tab as a callable composable object, passing along the navigation
 * controller it was built with.
 */
package com.rensavan.feature

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.rensavan.feature.group.list.GroupSquareTab

internal class GroupSquareTabLambda(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        GroupSquareTab(
            navController = nav,
        )
    }
}
