/*
 * Builds the body of a profile's more-actions menu with two action rows, each closing the menu
 * before acting. A logged-in viewer can block the user or open the report dialog through the
 * shared report flag, while a guest sees the login prompt instead.
 */
package com.rensavan.feature.profile.profileview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.guest.ui.GuestLoginPromptState

internal class ProfileMoreMenuContent(
    private val isGuest: kotlin.Boolean,
    private val loginPrompt: GuestLoginPromptState,
    private val viewModel: ProfileViewViewModel,
    private val navController: NavController,
    private val menuOpen: MutableState<kotlin.Boolean>,
    private val reportOpen: MutableState<kotlin.Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(bottom = SbSpacingGenerated.xl),
        ) {
            // Guests are asked to log in instead of blocking or reporting.
            MoreActionRow("\u5c4f\u853d\u8be5\u7528\u6237") {
                // The menu closes on every tap, on the guest path too.
                menuOpen.value = false
                if (!isGuest) {
                    // Pop-back is passed as a callback, so it runs only when the view model
                    // invokes it, not right away.
                    viewModel.block { navController.popBackStackSafely() }
                } else {
                    loginPrompt.show()
                }
            }
            MoreActionRow("\u4e3e\u62a5\u8be5\u7528\u6237") {
                menuOpen.value = false
                if (!isGuest) {
                    reportOpen.value = true
                } else {
                    loginPrompt.show()
                }
            }
        }
    }
}
