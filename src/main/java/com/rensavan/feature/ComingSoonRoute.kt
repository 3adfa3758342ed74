/*
 * Shows a coming-soon page for one home card, picked by the cardId route argument, and sends its
 * search action either to the match filter or to a guest login prompt.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.shell.home.HomeViewModel
import org.koin.compose.viewmodel.koinViewModel

internal class ComingSoonRoute(
    private val isGuest: Boolean,
    private val loginPrompt: GuestLoginPromptState,
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val cardId = entry.arguments?.getString("cardId").orEmpty()
        val vm = koinViewModel<HomeViewModel>()
        val state = vm.state.collectAsState().value
        // If no card matches, the title and subtitle fall back to empty text and the target time
        // is null.
        val card = state.cards.firstOrNull { it.cardId == cardId }
        ComingSoonScreen(
            title = card?.title.orEmpty(),
            subtitle = card?.subtitle.orEmpty(),
            targetEpochMillis = card?.expectedOnlineAt,
            onSearch =
                remember(isGuest, loginPrompt, nav) {
                    {
                        // Guests see the login prompt instead of navigating. The lambda is
                        // remembered and rebuilt only when isGuest, the prompt or nav changes.
                        if (!isGuest) {
                            nav.navigate("match/filter")
                        } else {
                            loginPrompt.show()
                        }
                    }
                },
        )
    }
}
