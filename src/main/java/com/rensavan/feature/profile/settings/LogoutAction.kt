/*
 * A function object that forwards each invocation to the view model's logout.
 */
package com.rensavan.feature.profile.settings

/**
 * 行为委托器：登出单击动作 [logout](调 viewModel.logout)。
 */
internal class LogoutAction(private val viewModel: ProfileSettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.logout()
    }
}
