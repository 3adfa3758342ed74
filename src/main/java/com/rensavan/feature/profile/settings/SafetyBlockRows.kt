package com.rensavan.feature.profile.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * 内容行分支委托器：安全中心 / 屏蔽列表 / 信息解锁设置(sub:"敬请期待") 三行 + 分隔线。
 */
internal class SafetyBlockRows(
    private val onSafetyCenter: () -> Unit,
    private val onBlockList: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Dividers sit between rows only; the last row has none.
        SettingsRow("安全中心", onSafetyCenter)
        SettingsRowDivider()
        SettingsRow("屏蔽列表", onBlockList)
        SettingsRowDivider()
        // Remembered so the no-op click keeps one instance across recompositions.
        val noop = remember { {} }
        // The click is a no-op, so this row only shows its placeholder sub text.
        SettingsRow("信息解锁设置", noop, false, "敬请期待")
    }
}
