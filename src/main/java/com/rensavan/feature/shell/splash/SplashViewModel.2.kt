package com.rensavan.feature.shell.splash

import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.feature.guest.data.GuestSession
import kotlinx.coroutines.withTimeoutOrNull

/** 启动时等待游客 token 就绪的上限。 */
const val GUEST_TOKEN_WAIT_MS = 3_000L

/**
 * 匿名分支导航目标（纯函数）：
 * [guestEnabled] 且 [guestTokenOk] → 游客壳；否则登录页。
 */
fun resolveAnonymousTarget(
    guestEnabled: Boolean,
    guestTokenOk: Boolean,
): SplashNavTarget =
    if (guestEnabled && guestTokenOk) {
        SplashNavTarget.GoGuestMain
    } else {
        SplashNavTarget.GoLogin
    }

/**
 * 冷启动是否需要做已登录同步（纯函数）：
 * 非登录页且非游客壳即视为已登录主页。
 */
fun shouldSyncAuthedOnLaunch(target: SplashNavTarget): Boolean =
    target != SplashNavTarget.GoLogin && target != SplashNavTarget.GoGuestMain

/**
 * splash 可 await 的游客态解析：游客模式下限时获取游客 token，
 * 拿到则切换为游客态，再据此解析匿名分支导航目标。
 */
suspend fun resolveGuestOrAnonymousRoute(
    guestEnabled: Boolean,
    authStateHolder: AuthStateHolder,
    guestSession: GuestSession,
): SplashNavTarget {
    val tokenOk = if (guestEnabled) {
        // A timeout after 3 s yields null, treated as no token, so splash goes to login rather
        // than waiting indefinitely.
        withTimeoutOrNull(GUEST_TOKEN_WAIT_MS) { guestSession.ensureToken() }
    } else {
        null
    }
    // Guest state is set only with a token, before the guest-shell target is returned.
    if (tokenOk != null) authStateHolder.setGuest()
    return resolveAnonymousTarget(guestEnabled, tokenOk != null)
}
