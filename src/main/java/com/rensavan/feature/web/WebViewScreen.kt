package com.rensavan.feature.web

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString

import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar

import org.koin.compose.koinInject

@Composable
fun WebViewScreen(url: String, title: String, onClose: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    val bus = koinInject<ErrorEventBus>()
    val valid = url.startsWith("https://")
    SbScreenScaffold(topBar = {
        SbTopBar(
            title = title.ifBlank { "嗒搭" },
            action = IconAction(Icons.Filled.Close, onClose, "关闭"),
            trailing = if (valid) listOf(
                IconAction(Icons.Filled.OpenInBrowser, {
                    // If no handler can open the link, copy it instead
                    runCatching { uriHandler.openUri(url) }
                        .onFailure { copyLink(clipboard, url, bus, "链接已复制，请在浏览器中打开") }
                }, "在浏览器打开"),
                IconAction(Icons.Filled.ContentCopy, { copyLink(clipboard, url, bus, "链接已复制") }, "复制链接"),
            ) else emptyList(),
        )
    }) { pd ->
        if (!valid) {
            Box(Modifier.fillMaxSize().padding(pd), contentAlignment = Alignment.Center) {
                SbEmptyState("链接无效")
            }
        } else {
            // The scaffold's content padding pd is applied here as in the empty-state branch.
            SbWebView(url = url, modifier = Modifier.fillMaxSize().padding(pd))
        }
    }
}

/**
 * Puts the text on the clipboard, then shows hint through the bus's notice extension. Callers
 * choose the hint so the user knows whether opening failed.
 */
private fun copyLink(cb: ClipboardManager, text: String, bus: ErrorEventBus, hint: String) {
    cb.setText(AnnotatedString(text))
    bus.notice(hint)
}
