/*
 * Builds, inside a composable, a remembered callback that turns a tapped banner target and deep
 * link into an action: in-app navigation, opening a URL, or opening a support chat. On each call
 * it reads the current auth state, takes the JWT subject when the user is authenticated, and
 * passes it to bannerNav to choose the action. Guests are sent to onNeedLogin for support chat and
 * for routes that require login. Navigation failures are recorded in diagnostics with the query
 * string removed. Opening a support chat runs in a coroutine tied to the composition and is
 * guarded by an in-flight flag.
 */
package com.rensavan.feature.shell.home.banner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.NavController
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.core.network.error.notice
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.im.api.SupportConversationRemote
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * 返回一个 `(target, deepLink)` 回调：按 [bannerNav] 决断，
 * 需要登录且当前为访客时走 [onNeedLogin]。
 */
@Composable
fun rememberBannerActionRunner(
    nav: NavController,
    isGuest: Boolean,
    onNeedLogin: () -> Unit,
): (BannerTargetDto, String) -> Unit {
    val uriHandler = LocalUriHandler.current
    val clipboard = LocalClipboardManager.current
    val bus: ErrorEventBus = koinInject()
    val remote: SupportConversationRemote = koinInject()
    val holder: AuthStateHolder = koinInject()
    val scope = rememberCoroutineScope()
    // Shared across calls so that repeated taps during a pending support request start only one
    // request. It is reset in the finally block, whether the request succeeds or fails.
    val supportChatInFlight = remember { mutableStateOf(false) }

    // 导航失败只记录诊断（去掉查询参数），不向外抛出
    fun safeNavigate(route: String) {
        runCatching { navigateSafely(nav, route) }
            .onFailure { DiagRecorder.err("BANNER_NAV_FAILED", route.substringBefore('?')) }
    }

    // The keys cover every captured value, so the lambda is rebuilt when, for example, isGuest
    // changes after login. supportChatInFlight is not a key because the remembered state object
    // stays the same for the life of the composition.
    return remember(isGuest, nav, uriHandler, clipboard, bus, remote, onNeedLogin, holder, scope) {
        { target: BannerTargetDto, deepLink: String ->
            val subject = (holder.state.value as? AuthState.Authenticated)
                ?.let { jwtSubjectOrNull(it.accessToken) }
            when (val nav2 = bannerNav(target, subject, deepLink)) {
                is BannerNav.Navigate -> {
                    if (nav2.requiresLogin && isGuest) onNeedLogin()
                    else safeNavigate(nav2.route)
                }
                is BannerNav.OpenBrowser -> {
                    // If the URL cannot be opened, it is copied to the clipboard and a notice asks
                    // the user to open it in a browser.
                    runCatching { uriHandler.openUri(nav2.url) }.onFailure {
                        clipboard.setText(AnnotatedString(nav2.url))
                        bus.notice("链接已复制，请在浏览器中打开")
                    }
                }
                BannerNav.SupportChat -> if (!isGuest) {
                    if (!supportChatInFlight.value) {
                        supportChatInFlight.value = true
                        // The route is captured before the request starts. The chat opens only if
                        // the user is still on that route when the result arrives, so a late reply
                        // never pulls them away from a screen they have moved to.
                        val originRoute = nav.currentBackStackEntry?.destination?.route
                        scope.launch {
                            try {
                                runCatching { remote.open() }
                                    .recoverCatching { mapThrowable(it) }
                                    .onFailure { e -> (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) } }
                                    .onSuccess {
                                        if (nav.currentBackStackEntry?.destination?.route == originRoute) {
                                            safeNavigate("im/chat/$it")
                                        }
                                    }
                                    .onFailure { bus.notice("客服暂时无法连接，请稍后再试") }
                            } finally {
                                supportChatInFlight.value = false
                            }
                        }
                    }
                } else onNeedLogin()
                BannerNav.None -> Unit
            }
        }
    }
}
