/*
 * Builds the app's one navigation host inside a theme driven by ThemeController, and layers global
 * UI over it: the upgrade dialog host, a timed toast and an error dialog. Services come from Koin,
 * and long-running collectors run in LaunchedEffects keyed on the nav controller. The deep-link
 * and share-link collectors are also keyed on a resumed flag that LifecycleResumeEffect sets.
 * Routes receive nav and the shared callbacks built here: the login prompt, the banner runner and
 * the share launcher.
 */
package com.rensavan.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.core.network.error.ErrorPresentation
import com.rensavan.core.notify.PendingDeepLinkStore
import com.rensavan.core.theme.ThemeController
import com.rensavan.design.SbTheme
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbToastType
import com.rensavan.feature.activity.activityNavGraph
import com.rensavan.feature.application.inbox.ApplicationDetailScreen
import com.rensavan.feature.application.inbox.ApplicationInboxScreen
import com.rensavan.feature.application.sent.MyApplicationsScreen
import com.rensavan.feature.auth.authNavGraph
import com.rensavan.feature.coach.coachNavGraph
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.group.groupNavGraph
import com.rensavan.feature.guest.data.GuestFeatureGate
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.im.imNavGraph
import com.rensavan.feature.insurance.policies.InsurancePoliciesScreen
import com.rensavan.feature.invite.inviteNavGraph
import com.rensavan.feature.invite.openChat
import com.rensavan.feature.kyc.kycNavGraph
import com.rensavan.feature.match.matchNavGraph
import com.rensavan.feature.profile.profileNavGraph
import com.rensavan.feature.profile.records.detail.RecordDetailScreen
import com.rensavan.feature.profile.workbench.BECOME_SELLER_ROUTE
import com.rensavan.feature.promo.PromoPageScreen
import com.rensavan.feature.route.routeNavGraph
import com.rensavan.feature.safety.safetyNavGraph
import com.rensavan.feature.search.searchNavGraph
import com.rensavan.feature.share.link.PendingShareStore
import com.rensavan.feature.share.link.ShareLinkCoordinator
import com.rensavan.feature.share.ui.InviteScreen
import com.rensavan.feature.share.ui.SharePickScreen
import com.rensavan.feature.share.ui.ShareTargetRef
import com.rensavan.feature.share.ui.rememberShareLauncher
import com.rensavan.feature.shell.home.banner.rememberBannerActionRunner
import com.rensavan.feature.theme.themeNavGraph
import com.rensavan.feature.theme.toSbThemeStyle
import com.rensavan.feature.upgrade.ui.UpgradeDialogHost
import com.rensavan.feature.venue.venueNavGraph
import com.rensavan.feature.web.WebViewScreen
import io.ktor.http.encodeURLParameter
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import org.koin.compose.koinInject

/** Toast 展示时长。 */
private const val TOAST_MILLIS = 2_500L

/**
 * 应用根：主题 + NavHost（起点 shell/privacy）+ 全局错误、深链、分享链接与升级弹窗。
 */
@Composable
fun AppRoot(onExitApp: () -> Unit) {
    val themeController: ThemeController = koinInject()
    // Each emission of the style flow recomposes the tree under a new SbTheme, mapped with
    // toSbThemeStyle first.
    val style by themeController.style.collectAsState()
    SbTheme(style = style.toSbThemeStyle()) {
        // nav is remembered across recompositions, so the effects keyed on it start once and
        // restart only if the controller instance changes.
        val nav = rememberNavController()
        val scope = rememberCoroutineScope()
        val errorBus: ErrorEventBus = koinInject()
        val authHolder: AuthStateHolder = koinInject()
        val guestGate: GuestFeatureGate = koinInject()
        val appModeStore: AppModeStore = koinInject()
        val shareCoordinator: ShareLinkCoordinator = koinInject()
        val auth by authHolder.state.collectAsState()
        // isGuest is worked out again on each auth emission and passed by value into routes and
        // graphs, so a login or logout recomposes them with the new flag.
        val isGuest = auth is AuthState.Guest
        val loginPrompt = rememberGuestLoginPrompt(nav)
        // Keyed on loginPrompt, so the banner runner, the share launcher and the feature graphs
        // get the same callback instance until the prompt itself changes.
        val onNeedLogin: () -> Unit = remember(loginPrompt) { ShowLoginPromptRef2(loginPrompt) }
        val bannerRunner = rememberBannerActionRunner(nav, isGuest, onNeedLogin)
        val profileShare = rememberShareLauncher(nav, isGuest, onNeedLogin)
        // An empty message means no toast is shown; toastType goes with the message.
        val toastMsg = remember { mutableStateOf("") }
        val toastType = remember { mutableStateOf(SbToastType.Info) }
        // null means no dialog; dismissing the AlertDialog below sets it back to null.
        val dialog = remember { mutableStateOf<ErrorPresentation.ModalDialog?>(null) }
        // Only a resumed host handles deep links; the pause effect clears the flag again.
        val deepLinkResumed = remember { mutableStateOf(false) }
        // Starts empty and is passed, as state, to the share-link effect along with the resumed
        // flag.
        val promptedShareCode = remember { mutableStateOf("") }

        // toastMsg, toastType and dialog go only to this collector; in the shown code the host
        // itself only reads and clears them.
        LaunchedEffect(nav) { errorBus.events.collect(ErrorEventCollector(nav, toastMsg, toastType, dialog)) }
        // The guest gate's disabled flow is collected with a collector that is given only nav.
        LaunchedEffect(nav) { guestGate.disabled.collect(LoginRedirectCollector(nav)) }
        // Each new back stack entry is passed to NavRouteLogger.
        LaunchedEffect(nav) { nav.currentBackStackEntryFlow.collect(NavRouteLogger) }
        // Restarted on every resume, so a link stored while paused is handled then.
        LaunchedEffect(nav, deepLinkResumed.value) {
            // The flag goes in as state rather than as its value, so the collector can read the
            // current value while it runs; each change of the key cancels this collect and starts
            // a fresh one.
            PendingDeepLinkStore.link.collect(DeepLinkCollector(authHolder, scope, deepLinkResumed, nav))
        }
        LaunchedEffect(nav, deepLinkResumed.value) {
            val effect = ShareDeepLinkEffect(
                nav, shareCoordinator, authHolder, scope, loginPrompt, errorBus, deepLinkResumed, promptedShareCode,
            )
            // combine emits only once both sources have emitted, and then on every change of
            // either, so the effect always sees the pending share code together with the current
            // auth state.
            combine(PendingShareStore.code, authHolder.state, ::Pair).collect { effect(it) }
        }
        // LifecycleResumeEffect runs this block on each resume and requires a pause-or-dispose
        // result at the end, which DeepLinkPauseEffect builds from the effect scope and the flag.
        LifecycleResumeEffect(Unit) {
            deepLinkResumed.value = true
            DiagRecorder.host("DL host resumed")
            DeepLinkPauseEffect(this, deepLinkResumed)
        }

        // Children draw in order, so the upgrade host, the toast and the error dialog sit above
        // the NavHost.
        Box(Modifier.fillMaxSize()) {
            // Every launch begins at the privacy route; the feature graphs added at the end join
            // this same graph.
            NavHost(navController = nav, startDestination = "shell/privacy") {
                composable("shell/privacy") { PrivacyGateContent(nav, scope, onExitApp, it) }
                // Routes written as X(nav)(this, it) invoke the route object with the composable's
                // animated scope and the back stack entry; with(...) { Content(it) } calls Content
                // with the route object as receiver instead.
                composable("shell/splash") { SplashRoute(nav)(this, it) }
                composable(NavRoutes.Main) {
                    with(MainRouteContent(isGuest, loginPrompt, nav, bannerRunner, profileShare)) { Content(it) }
                }
                composable("venue/main") { with(VenueScaffoldRoute(nav, scope, appModeStore)) { Content(it) } }
                composable("shell/coming/{cardId}") { with(ComingSoonRoute(isGuest, loginPrompt, nav)) { Content(it) } }
                composable("orders/index") { with(MyOrdersRoute(nav)) { Content(it) } }
                composable(BECOME_SELLER_ROUTE) { with(BecomeSellerRoute(nav)) { Content(it) } }
                composable("workbench/index") { with(MyWorkbenchRoute(nav, scope, appModeStore)) { Content(it) } }
                composable("shell/diag") { UiHostDiagRoute(nav)(this, it) }
                composable("venue/account-settings") { VenueAccountSettingsRoute(nav)(this, it) }
                composable("venue/earnings") { VenueEarningsRoute(nav)(this, it) }
                composable("venue/dynamic/compose/{venueId}") { VenueDynamicContent(nav, it) }
                composable("venue/orders/{orderId}") { OrderDetailContent(nav, it) }
                composable("records/{recordId}/detail") { RecordDetailScreen(nav) }
                composable("promo/page/{pageId}") { PromoPageScreen(nav, bannerRunner) }
                // url and title are optional query arguments that default to empty, so a bare
                // "web/view" still matches; orEmpty also covers a null arguments bundle.
                composable(
                    "web/view?url={url}&title={title}",
                    arguments = listOf(
                        navArgument("url") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) {
                    WebViewScreen(
                        url = it.arguments?.getString("url").orEmpty(),
                        title = it.arguments?.getString("title").orEmpty(),
                        onClose = { popBackStackSafely(nav) },
                    )
                }
                composable("share/invite") { InviteScreen(nav) }
                // A missing type or id reaches SharePickScreen as an empty string.
                composable(
                    "share/pick?type={type}&id={id}",
                    arguments = listOf(
                        navArgument("type") { type = NavType.StringType; defaultValue = "" },
                        navArgument("id") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) {
                    SharePickScreen(
                        nav,
                        ShareTargetRef(it.arguments?.getString("type").orEmpty(), it.arguments?.getString("id").orEmpty()),
                    )
                }
                composable("insurance/policies") { InsurancePoliciesScreen(nav) }
                composable("applications/inbox") { ApplicationInboxScreen(nav) }
                composable("applications/sent") {
                    MyApplicationsScreen(nav, onOpenConversation = nav::openChat)
                }
                // Only id is a required path segment; a missing maleUid becomes empty, a missing
                // createdAt becomes 0, and a missing suggestedTextId or note stays null, so
                // "applications/detail/42" alone is a valid route.
                composable(
                    "applications/detail/{id}?maleUid={maleUid}&createdAt={createdAt}&suggestedTextId={suggestedTextId}&note={note}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.StringType },
                        navArgument("maleUid") { type = NavType.StringType; defaultValue = "" },
                        navArgument("createdAt") { type = NavType.LongType; defaultValue = 0L },
                        navArgument("suggestedTextId") { type = NavType.StringType; nullable = true; defaultValue = null },
                        navArgument("note") { type = NavType.StringType; nullable = true; defaultValue = null },
                    ),
                ) {
                    // The chat route carries the conversation id in the path and the status,
                    // expiry and female flag as query values, inserted as given.
                    ApplicationDetailScreen(
                        nav,
                        onOpenConversation = { cid, status, expiresAt, female ->
                            nav.navigate("im/chat/$cid?appStatus=$status&appExpiresAt=$expiresAt&female=$female")
                        },
                        onViewProfile = { nav.navigate("profile/view/$it") },
                    )
                }
                authNavGraph(nav)
                activityNavGraph(nav, isGuest, onNeedLogin)
                routeNavGraph(nav, isGuest, onNeedLogin)
                imNavGraph(nav)
                coachNavGraph(nav)
                // The nickname is URL-encoded so spaces or & stay inside its query value, and
                // sports are joined with commas, so ["run", "ride"] becomes sports=run,ride.
                profileNavGraph(
                    nav,
                    onInvite = { id, name, sports ->
                        nav.navigate("match/invite/$id?nickname=${name.encodeURLParameter()}&sports=${sports.joinToString(",")}")
                    },
                    onSafetyCenter = { nav.navigate("safety/center") },
                    onAccountSettings = { nav.navigate("auth/settings") },
                )
                groupNavGraph(nav)
                searchNavGraph(nav)
                safetyNavGraph(nav)
                themeNavGraph(nav)
                matchNavGraph(nav)
                kycNavGraph(nav)
                venueNavGraph(nav)
                inviteNavGraph(nav)
            }
            UpgradeDialogHost()
            // The toast is composed only while the message is non-empty.
            if (toastMsg.value.isNotEmpty()) {
                // The toast is bottom-centred, kept clear of the system bars and raised a further
                // 96dp.
                Box(Modifier.align(Alignment.BottomCenter).systemBarsPadding().padding(bottom = 96.dp)) {
                    SbToast(toastMsg.value, toastType.value)
                }
                // Keyed on the message text, so a new message restarts the timer: "A" at 0s
                // followed by "B" at 1s is cleared at 3.5s, while setting the same text again does
                // not restart it.
                LaunchedEffect(toastMsg.value) {
                    delay(TOAST_MILLIS)
                    toastMsg.value = ""
                }
            }
            // The dialog shows the presentation's title and message; the confirm button is
            // labelled with primaryCta, or "好的" when that is null, and is given the dialog state.
            dialog.value?.let { d ->
                AlertDialog(
                    onDismissRequest = { dialog.value = null },
                    title = { Text(d.title) },
                    text = { Text(d.message) },
                    confirmButton = { ErrorDialogButton(dialog, d.primaryCta ?: "好的") },
                )
            }
        }
    }
}
