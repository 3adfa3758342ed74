/*
 * Turns a settings event into a call of the constructor-supplied callback.
 */
package com.rensavan.feature.profile.settings

/**
 * 末段 `when` 分支委托器：处理 [ProfileSettingsEvent.LoggedOut]。
 */
internal class LoggedOutEventHandler(private val onLoggedOut: () -> Unit) {
    fun handle(event: ProfileSettingsEvent) {
        when (event) {
            // Runs once for every LoggedOut event passed in.
            ProfileSettingsEvent.LoggedOut -> onLoggedOut()
        }
    }
}
