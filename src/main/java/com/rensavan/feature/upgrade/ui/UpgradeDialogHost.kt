/*
 * Shows the upgrade dialog whenever the injected state holder exposes a prompt, and reports to the
 * injected coordinator when the dialog is shown, postponed or acted on. The prompt flow is
 * collected as Compose state, so the host recomposes as it changes.
 */
package com.rensavan.feature.upgrade.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.rensavan.feature.upgrade.UpgradeCheckCoordinator
import com.rensavan.feature.upgrade.UpgradePromptStateHolder
import com.rensavan.feature.upgrade.data.UpgradePrompt
import org.koin.compose.koinInject

@Composable
fun UpgradeDialogHost() {
    val holder: UpgradePromptStateHolder = koinInject()
    val coordinator: UpgradeCheckCoordinator = koinInject()
    val handler = LocalUriHandler.current
    // A null prompt returns before the effect or dialog, so nothing renders and onShown is not
    // called.
    val prompt = holder.prompt.collectAsState().value ?: return
    // Keyed on strategyId, so onShown runs again only when the strategy changes, not on every
    // recomposition.
    LaunchedEffect(prompt.directive.strategyId) { coordinator.onShown() }
    UpgradeDialog(
        prompt = prompt,
        onUpgrade = remember(handler, prompt, coordinator) {
            { openUpgrade(coordinator, handler, prompt) }
        },
        onLater = remember(coordinator) { { coordinator.onLater() } },
    )
}

private fun openUpgrade(
    coordinator: UpgradeCheckCoordinator,
    handler: UriHandler,
    prompt: UpgradePrompt,
) {
    // 打开下载链接；打开失败时忽略，仍记录点击
    runCatching { handler.openUri(prompt.directive.downloadUrl) }
    coordinator.onClickUpgrade()
}
