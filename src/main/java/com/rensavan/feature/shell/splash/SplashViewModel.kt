package com.rensavan.feature.shell.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.guestModeEnabled
import com.rensavan.core.data.mode.AppMode
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.config.data.AppConfigRepository
import com.rensavan.feature.guest.data.GuestSession
import com.rensavan.feature.theme.data.ThemeRepository
import com.rensavan.feature.upgrade.UpgradeChecker
import com.rensavan.feature.venue.operate.VenueOperateRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Decides where the splash screen navigates:
 *  - `Anonymous` / `Guest` -> resolved by `resolveGuestOrAnonymousRoute`
 *  - `Authenticated`       -> `getMe()` then either `GoLogin` / `GoProfileSetup` /
 *    the mode-aware route
 *
 * When a route is decided, fire-and-forget sync jobs for theme tokens and
 * app config may be launched on a caller-supplied [syncScope]; navigation
 * does not wait for them.
 *
 * The splash stays visible for at least [MIN_DISPLAY_MS], even if
 * `getMe()` returns instantly.
 */
class SplashViewModel(
    private val authStateHolder: AuthStateHolder,
    private val authRepository: AuthRepository,
    private val themeRepository: ThemeRepository,
    private val syncScope: CoroutineScope,
    private val appModeStore: AppModeStore,
    private val venueOperateRepository: VenueOperateRepository,
    private val appConfigRepository: AppConfigRepository,
    private val upgradeChecker: UpgradeChecker,
    private val guestSession: GuestSession,
) : ViewModel() {

    /**
     * With replay 0, only collectors already subscribed when the target is emitted receive it; the
     * one-slot buffer lets emit return without waiting on a slow collector.
     */
    private val _navTarget = MutableSharedFlow<SplashNavTarget>(replay = 0, extraBufferCapacity = 1)
    val navTarget: SharedFlow<SplashNavTarget> = _navTarget.asSharedFlow()

    fun decideRoute() {
        viewModelScope.launch {
            val start = epochMillis()
            // The state is read right after, so hydration must finish first.
            authStateHolder.hydrate()
            val target = when (authStateHolder.state.value) {
                is AuthState.Anonymous, is AuthState.Guest ->
                    resolveGuestOrAnonymousRoute(guestModeEnabled, authStateHolder, guestSession)
                is AuthState.Authenticated -> {
                    val meResult = authRepository.getMe()
                    meResult.fold(
                        onSuccess = { me ->
                            val level = me?.verifyLevel
                            when (level) {
                                // A null profile or null verify level both land here.
                                null -> SplashNavTarget.GoLogin
                                VerifyLevel.L0 -> SplashNavTarget.GoProfileSetup
                                // L1 / L2 / L3 continue to the mode-aware route.
                                VerifyLevel.L1, VerifyLevel.L2, VerifyLevel.L3 ->
                                    decideModeRoute()
                            }
                        },
                        onFailure = { err ->
                            // UNAUTHORIZED -> login. Other failures route to Main.
                            val code = (err as? SbErrorException)?.error?.code
                            if (code == "UNAUTHORIZED") SplashNavTarget.GoLogin
                            else SplashNavTarget.GoMain
                        },
                    )
                }
            }

            // Upgrade check runs alongside and is capped at 3s so a hung
            // config endpoint can't hold the splash screen.
            val upgradeAwait = async {
                withTimeoutOrNull(3_000L) {
                    // runCatching keeps a failing check from failing this async and cancelling the
                    // launch before a target is emitted; a timeout yields null, and the result is
                    // ignored either way.
                    runCatching { upgradeChecker.checkNow() }
                }
            }

            // Fire-and-forget syncs before the min-display wait so their
            // request time is hidden inside the visible splash window.
            if (shouldSyncAuthedOnLaunch(target)) {
                // These run on syncScope, not viewModelScope, so they are not awaited and are not
                // cancelled when this ViewModel is cleared.
                syncScope.launch { themeRepository.syncOnLaunch() }
                syncScope.launch { appConfigRepository.syncOnLaunch() }
            }

            // Wait for the upgrade check before finishing the splash.
            @Suppress("UNUSED_VARIABLE")
            val unused = upgradeAwait.await()

            // Elapsed covers hydration, the route decision and the upgrade wait. For example, 250
            // ms elapsed delays 350 ms more; 600 ms or more adds no delay.
            val elapsed = epochMillis() - start
            if (elapsed < MIN_DISPLAY_MS) delay(MIN_DISPLAY_MS - elapsed)

            _navTarget.emit(target)
        }
    }

    /**
     * Mode-aware continuation for a full-verified Authenticated user.
     * Reads the persisted [AppMode]:
     *
     *  - PERSONAL -> `GoMain` straight away.
     *  - VENUE    -> probe the operate status:
     *      - true          -> `GoVenueMain`.
     *      - false / error -> reset the stored mode to PERSONAL and `GoMain`.
     */
    private suspend fun decideModeRoute(): SplashNavTarget {
        // Any stored mode other than PERSONAL goes on to the operate probe.
        val stored = appModeStore.get()
        if (stored == AppMode.PERSONAL) return SplashNavTarget.GoMain

        // getOrNull turns a failed probe into null, so errors take the same path as false.
        val hasOperate = venueOperateRepository.operateStatus().getOrNull()
        return when (hasOperate) {
            true -> SplashNavTarget.GoVenueMain
            false -> {
                // Resetting the stored mode means the next launch returns GoMain without probing
                // again.
                appModeStore.set(AppMode.PERSONAL)
                SplashNavTarget.GoMain
            }
            null -> {
                appModeStore.set(AppMode.PERSONAL)
                SplashNavTarget.GoMain
            }
        }
    }

    companion object {
        // Minimum time the splash stays visible.
        const val MIN_DISPLAY_MS: Long = 600L

        // Upper bound on the upgrade-check await.
        const val UPGRADE_WAIT_MS: Long = 3_000L
    }
}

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
