/*
 * Exposes the view model's clearReferral as a no-argument function value that can be handed to UI
 * click handlers.
 */
package com.rensavan.feature.auth.profile

/** 清除已带入的邀请信息。 */
internal class ClearReferralCallback(
    private val viewModel: ProfileSetupViewModel,
) : (() -> Unit) {
    override fun invoke() {
        viewModel.clearReferral()
    }
}
