/*
 * Renders the body of the main shell's tab screen through MainScaffold, with home, square,
 * messages and profile tab contents, and passes unread-message and pending-invite counts as tab
 * badges. All tab lambdas share the constructor values: the guest flag, login prompt state, nav
 * controller, banner runner and share launcher. Guest mode skips both badge view models, so both
 * badges receive 0. It also swaps the profile tab for a locked tab wired to the login prompt.
 * Profile actions become route strings on the NavHostController, except invites, which use
 * navigateSafely, and record sharing, which goes through the share launcher.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.guest.ui.GuestLockedTab
import com.rensavan.feature.guest.ui.GuestLoginPromptState
import com.rensavan.feature.im.badge.MessagesBadgeViewModel
import com.rensavan.feature.invite.badge.InviteBadgeViewModel
import com.rensavan.feature.profile.myprofile.MyProfileScreen
import com.rensavan.feature.profile.myprofile.MyProfileViewModel
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.share.ui.ShareLauncher
import com.rensavan.feature.shell.home.banner.BannerTargetDto
import com.rensavan.feature.shell.main.MainScaffold
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** Shell bottom-tab screen body + [MainScaffold] wiring. */
internal class MainRouteContent(
    private val isGuest: Boolean,
    private val loginPrompt: GuestLoginPromptState,
    private val nav: NavHostController,
    private val bannerRunner: (BannerTargetDto, String) -> Unit,
    private val profileShare: ShareLauncher,
) {
    /**
     * Declared as an extension on AnimatedContentScope, so it can only be called where such a
     * scope is the receiver, such as inside an animated navigation destination.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // isGuest is a constructor val, so one instance always takes the same branch, and whether
        // the koinViewModel call happens stays the same across recompositions.
        val messagesBadge: MessagesBadgeViewModel? =
            if (isGuest) null
            else
                koinViewModel<MessagesBadgeViewModel>(
                )
        // The safe-call chain collapses a missing view model to 0, so a guest gets messagesUnread
        // = 0 with no flow collected.
        val messagesUnread = messagesBadge?.unread?.collectAsState()?.value ?: 0
        // Resolved only for signed-in users, on the same fixed-branch basis as the messages badge.
        val inviteBadge: InviteBadgeViewModel? =
            if (isGuest) null
            else
                koinViewModel<InviteBadgeViewModel>(
                )
        // Pending invites feed profileBadge on the profile tab, and a guest gets 0 here as well.
        val invitesPending = inviteBadge?.pending?.collectAsState()?.value ?: 0

        // Each tab lambda builds a fresh route-lambda object and immediately invokes it with (),
        // so a new object is constructed each time that tab content composes.
        MainScaffold(
                homeContent =
                        {
                            HomeRouteLambda(
                                    isGuest = isGuest,
                                    loginPrompt = loginPrompt,
                                    nav = nav,
                                    bannerRunner = bannerRunner,
                            )()
                        },
                squareContent = { GroupSquareTabLambda(nav = nav)() },
                messagesContent =
                        {
                            ConversationsLambda(
                                    isGuest = isGuest,
                                    loginPrompt = loginPrompt,
                                    nav = nav,
                            )()
                        },
                profileContent = { onPreviewImage ->
                    if (isGuest) {
                        // Guests see fixed title and description texts, and the login callback is
                        // built from the shared loginPrompt state.
                        GuestLockedTab(
                                title = "登录后查看我的",
                                description = "登录后即可管理你的资料、动态与订单",
                                onLogin = ShowLoginPromptRef2(loginPrompt),
                        )
                    } else {
                        // koinViewModel ties this instance to the current ViewModel store owner.
                        val myProfileVm: MyProfileViewModel = koinViewModel()
                        // koinInject resolves the recorder directly from the Koin container
                        // instead of through koinViewModel, so its lifetime follows its Koin
                        // definition.
                        val routeRecordVm = koinInject<RouteRecordViewModel>()
                        // onStartSport calls clearTargetIfIdle before navigating to routes/record.
                        // Sent and received invites open the same hub route and differ only in the
                        // box query value. Record sharing passes the fixed kind "RECORD" plus the
                        // record id to the share launcher.
                        MyProfileScreen(
                                onSettings =
                                        { nav.navigate("profile/settings") },
                                onPost =
                                        { nav.navigate("profile/records/compose/new") },
                                onOpenRecord =
                                        { id -> nav.navigate("profile/records/$id") },
                                onOpenRecordDetail =
                                        { id -> nav.navigate("records/$id/detail") },
                                onSentInvites =
                                        { nav.navigate("invite/hub?box=sent") },
                                onReceivedInvites =
                                        { nav.navigate("invite/hub?box=received") },
                                onMyActivities =
                                        { nav.navigate("activities/mine") },
                                onMyRoutes =
                                        { nav.navigate("routes/mine") },
                                onStartSport = {
                                    routeRecordVm.clearTargetIfIdle()
                                    nav.navigate("routes/record")
                                },
                                onOpenPartner =
                                        { uid -> nav.navigate("profile/view/$uid") },
                                onMyOrders =
                                        { nav.navigate("orders/index") },
                                onWorkbench =
                                        { nav.navigate("workbench/index") },
                                onInvite =
                                        { nav.navigateSafely("share/invite") },
                                onShareRecord = { recordId ->
                                    profileShare.open(
                                            "RECORD",
                                            recordId,
                                    )
                                },
                                onImagePreview = onPreviewImage,
                                onAvatarUpdated = { nav.navigate("profile/me/avatar") },
                                viewModel = myProfileVm,
                        )
                    }
                },
                messagesBadge = messagesUnread,
                profileBadge = invitesPending,
        )
    }
}
