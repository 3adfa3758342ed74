/*
 * Function object that relays every invite code edit, unchanged, to the view model's
 * onInviteCodeChange.
 */
package com.rensavan.feature.auth.profile

internal class InviteCodeChangeCallback(
    private val viewModel: ProfileSetupViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.onInviteCodeChange(it)
    }
}
