/*
 * Emits three clickable settings rows in fixed order, each forwarding its click to a separate
 * constructor callback.
 */
package com.rensavan.feature.profile.settings

import androidx.compose.runtime.Composable

/**
 * 内容行分支委托器：编辑资料 / 预览主页 / 运动偏好 三行 + 分隔线。
 */
internal class EditPreviewSportRows(
    private val onEditProfile: () -> Unit,
    private val onPreviewProfile: () -> Unit,
    private val onSportPref: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        SettingsRow("编辑资料", onEditProfile)
        // Dividers separate rows only; none follows the last row.
        SettingsRowDivider()
        SettingsRow("预览主页", onPreviewProfile)
        SettingsRowDivider()
        SettingsRow("运动偏好", onSportPref)
    }
}
