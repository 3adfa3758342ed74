/*
 * Renders one settings row that invokes the supplied callback on click.
 */
package com.rensavan.feature.profile.settings

import androidx.compose.runtime.Composable

/**
 * 内容行分支委托器：账号设置单行。
 */
internal class AccountSettingsRow(private val onAccountSettings: () -> Unit) {
    @Composable
    operator fun invoke() {
        SettingsRow("账号设置", onAccountSettings)
    }
}
