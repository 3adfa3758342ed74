package com.rensavan.feature.profile.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString

import com.rensavan.feature.safety.platform.DialerControls

/**
 * 内容行分支委托器：客服电话 / 客服邮箱(mailto 兜底复制剪贴板+Toast) 两行。
 */
internal class CustomerServiceRows(
    private val dialer: DialerControls,
    private val scope: ColumnScope,
    private val uriHandler: UriHandler,
    private val clipboard: ClipboardManager,
    private val toastMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // The same number is dialed and shown as sub text, so change both together.
        SettingsRow("客服电话", { dialer.dial("10000000000") }, value = "10000000000")
        SettingsRowDivider()
        val sendMailOrCopy = remember(scope, uriHandler, clipboard) {
            // openUri throws when no app can handle the mailto: link; any failure
            // falls back to copying the address to the clipboard and showing a toast.
            fun() {
                val mailOk = runCatching { uriHandler.openUri("mailto:support@helpdesk.example") }.isSuccess
                if (!mailOk) {
                    clipboard.setText(AnnotatedString("support@helpdesk.example"))
                    // No toast is set when the mail app opens; clearToastAfterDelay later resets
                    // this to null.
                    toastMsg.value = "已复制客服邮箱"
                }
            }
        }
        // The address appears here and twice above; keep all three identical.
        SettingsRow("客服邮箱", sendMailOrCopy, value = "support@helpdesk.example")
    }
}
