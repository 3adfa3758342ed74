/*
 * Renders the become-seller screen as a navigation destination and passes it the shared nav
 * controller; the back-stack entry is not read.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.profile.seller.BecomeSellerScreen

internal class BecomeSellerRoute(
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        BecomeSellerScreen(nav)
    }
}
