/*
 * Relays each nickname text edit, including an empty string, straight to onNicknameChange.
 */
package com.rensavan.feature.auth.profile

internal class NicknameChangeCallback(
    private val viewModel: ProfileSetupViewModel,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.onNicknameChange(it)
    }
}
