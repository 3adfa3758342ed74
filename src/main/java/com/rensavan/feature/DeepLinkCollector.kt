/*
 * Acts on each deep-link string emitted to it, navigating only when the host is resumed, the back
 * stack has settled on a route outside DEEP_LINK_GATE_ROUTES, and auth is Authenticated. A null
 * link does nothing, and "main" just clears PendingDeepLinkStore.
 */
package com.rensavan.feature

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.notify.PendingDeepLinkStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class DeepLinkCollector(
    private val authHolder: AuthStateHolder,
    private val scope: CoroutineScope,
    private val deepLinkResumed: MutableState<Boolean>,
    private val nav: NavHostController,
) : FlowCollector<String?> {
    override suspend fun emit(link: String?) {
        if (link == null) return
        DiagRecorder.host("DL got link=$link resumed=${deepLinkResumed.value}")
        // Returns before clearing PendingDeepLinkStore, so the pending link stays stored.
        if (!deepLinkResumed.value) {
            DiagRecorder.host("DL defer: not resumed")
            return
        }
        if (link == "main") {
            PendingDeepLinkStore.clear()
            return
        }
        // Wait up to 15 s for the back stack to leave the gate screens before navigating.
        val landed = withTimeoutOrNull(15_000L) {
            nav.currentBackStackEntryFlow
                .map { it.destination.route }
                .first { it != null && it !in DEEP_LINK_GATE_ROUTES }
        }
        // Auth is read once, after the wait, and is not observed for later changes.
        val isAuthed = authHolder.state.value is AuthState.Authenticated
        DiagRecorder.host("DL landed=${landed ?: "TIMEOUT"} auth=$isAuthed resumed=${deepLinkResumed.value}")
        // Checked again because the wait above can suspend for up to 15 s.
        if (!deepLinkResumed.value) return
        if (landed != null && isAuthed) {
            // runCatching logs a failing navigate instead of letting it escape emit.
            runCatching { nav.navigate(link) }
                .onSuccess { DiagRecorder.host("DL navigated") }
                .onFailure { e -> DiagRecorder.err("DL_NAV_FAIL", "${e::class.simpleName}: ${e.message}") }
        } else {
            DiagRecorder.host("DL dropped")
        }
        // Runs whether the link navigated, failed or was dropped.
        PendingDeepLinkStore.clear()
    }
}
