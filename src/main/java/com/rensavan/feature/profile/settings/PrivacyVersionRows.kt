package com.rensavan.feature.profile.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.UriHandler

import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.uihost.UiHostControllerHolder

/**
 * 内容行分支委托器：隐私政策 / 用户协议 / 版本(连点打开诊断入口) 三行。
 */
internal class PrivacyVersionRows(
    private val uriHandler: UriHandler,
    private val onOpenDiag: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Remembered per uriHandler, so the click lambda stays the same until the handler changes.
        val privacy = remember(uriHandler) {
            { uriHandler.openUri("https://legal.example/privacy.html") }
        }
        SettingsRow("隐私政策", privacy)
        SettingsRowDivider()
        val agreement = remember(uriHandler) {
            { uriHandler.openUri("https://legal.example/agreement.html") }
        }
        SettingsRow("用户协议", agreement)
        SettingsRowDivider()
        // Hidden diag entry: repeated taps on the version row open the diag scene.
        // The tap state machine lives in DiagTap.kt; here we mirror its state into Compose state.
        // onOpenDiag is only invoked from the onClick lambda, never during composition.
        var diag by remember { mutableStateOf(DiagTapState()) }
        // Read from the holder on every recomposition, not remembered.
        val versionLabel = UiHostControllerHolder.controller.versionLabel()
        SettingsRow(
            "版本",
            onClick = remember(onOpenDiag) {
                {
                    // diagTap returns the next tap state and whether this tap should open diag.
                    val (next, open) = diagTap(diag, epochMillis())
                    // Store next before calling onOpenDiag, so the state is updated even if that
                    // call throws.
                    diag = next
                    if (open) onOpenDiag()
                }
            },
            value = versionLabel,
        )
    }
}
