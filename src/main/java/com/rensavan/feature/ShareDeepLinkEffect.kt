/*
 * Carries one share code from a deep link through two route waits before acting on the
 * coordinator's decision. The code is reported to the coordinator once the back stack leaves Main,
 * and it is acted on only after the route passes isPastShareWait. The caller-owned deepLinkResumed
 * flag is read both before and after decide, and a false value ends the call with no action.
 * promptedShareCode keeps its value across calls, so one code shows the login prompt at most once.
 */
package com.rensavan.feature

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.notice
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.share.link.PendingShareStore
import com.rensavan.feature.share.link.ShareLinkCoordinator
import com.rensavan.feature.share.link.ShareNavDecision
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 收到分享码后等待路由就绪，再按分享决策导航、弹登录提示或清除待处理分享。
 */
internal class ShareDeepLinkEffect(
    private val nav: NavHostController,
    private val shareCoordinator: ShareLinkCoordinator,
    private val navAuthHolder: AuthStateHolder,
    private val scope: CoroutineScope,
    private val loginPrompt: GuestLoginPromptState,
    private val shareBus: ErrorEventBus,
    private val deepLinkResumed: MutableState<Boolean>,
    private val promptedShareCode: MutableState<String>,
) {
    suspend operator fun invoke(pair: Pair<String?, AuthState>) {
        // The auth state carried in the pair is ignored; status is read fresh from navAuthHolder
        // below instead.
        val (code, _) = pair
        val pending = code ?: return
        // A null route also passes this wait, since null differs from NavRoutes.Main.
        nav.currentBackStackEntryFlow.map { it.destination.route } .first { route ->
            route != NavRoutes.Main
        }
        val isLoggedIn = navAuthHolder.state.value is AuthState.Authenticated
        shareCoordinator.onReceived(pending, isLoggedIn)
        // Waits until the current route is past the share-wait routes.
        nav.currentBackStackEntryFlow.map { it.destination.route } .first { route ->
            isPastShareWait(route)
        }
        if (!deepLinkResumed.value) return
        val isGuest = navAuthHolder.state.value is AuthState.Guest
        // Unlike onReceived, decide is given guest status rather than logged-in status.
        val decision = shareCoordinator.decide(pending, isGuest)
        if (!deepLinkResumed.value) return
        when (decision) {
            is ShareNavDecision.Navigate -> {
                // 先清 pending 再导航；导航失败只记录诊断，不向外抛出。
                PendingShareStore.clear()
                runCatching { nav.navigate(decision.route) }
                    .onFailure { DiagRecorder.err("SHARE_NAV_FAIL", it::class.simpleName.orEmpty()) }
            }
            is ShareNavDecision.NeedLogin -> {
                // 同一分享码只弹一次登录提示
                if (promptedShareCode.value != pending) {
                    // Recorded before showing, so a later call with the same code skips the
                    // prompt.
                    promptedShareCode.value = pending
                    loginPrompt.show()
                }
            }
            ShareNavDecision.Invalid -> {
                PendingShareStore.clear()
                shareBus.notice("内容已失效")
            }
            ShareNavDecision.NoTarget -> {
                // 没有可落地的目标：清除 pending。
                PendingShareStore.clear()
            }
            // Like Invalid, this clears pending and posts a notice; only NoTarget clears without
            // telling the user.
            ShareNavDecision.NetworkError -> {
                PendingShareStore.clear()
                shareBus.notice("网络不可用，分享链接没能打开")
            }
        }
    }
}
