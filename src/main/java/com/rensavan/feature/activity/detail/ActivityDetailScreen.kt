package com.rensavan.feature.activity.detail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.platform.epochMillis
import com.rensavan.feature.activity.checkin.ActivityCheckinSheet
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.cancel.CancelSignupSheet
import com.rensavan.feature.activity.paid.cancelactivity.CancelActivityModal
import com.rensavan.feature.activity.paid.order.orderDetailRoute
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceModalOverlay
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.signup.ActivitySignupSheet
import com.rensavan.feature.activity.signup.SignupContext
import com.rensavan.feature.activity.ui.activityErrorMessage
import com.rensavan.feature.activity.ui.canReviewSignups
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.common.ui.LocationViewerOverlay
import com.rensavan.feature.guest.ui.rememberGuestLoginPrompt
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.bind.activityWorkoutEntryVisible
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.RouteTracker
import com.rensavan.feature.share.social.SocialShare
import com.rensavan.feature.share.ui.rememberShareLauncher
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * MIME type passed along with the exported signup spreadsheet when sharing it.
 */
private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

@Composable
fun ActivityDetailScreen(
    navController: NavController,
    vm: ActivityDetailViewModel = koinViewModel(),
) {
    val uiState by vm.ui.collectAsState()
    LoadOnEnterEffect { vm.load() }

    // Only an order in status "CREATED" counts as a running hold. Keying produceState on it
    // restarts the clock loop whenever the hold appears, changes or goes away.
    val activeHold = uiState.detail?.myOrder?.takeIf { it.status == "CREATED" }?.holdExpiresAt
    // Re-reads the clock at least every 30 s, and right after an active payment hold expires.
    val nowMs by produceState(initialValue = epochMillis(), key1 = activeHold) {
        while (true) {
            // Sleeps until 50 ms past the hold expiry so the next read lands after it, not just
            // before. The delay is capped at 30 s. If the hold ends in 12,000 ms, the delay is
            // 12,050 ms; if it ends in 90,000 ms, the delay is 30,000 ms. If the hold has already
            // passed, the result is not positive and the plain 30 s interval applies.
            val untilHold = activeHold?.let { it - epochMillis() + 50 }?.takeIf { it > 0 }
            delay(untilHold?.coerceAtMost(30_000L) ?: 30_000L)
            value = epochMillis()
        }
    }
    val guestState by koinInject<AuthStateHolder>().state.collectAsState()
    val isGuest = guestState is AuthState.Guest
    val guestLoginPrompt = rememberGuestLoginPrompt(navController)
    val launcher = rememberShareLauncher(navController, isGuest, guestLoginPrompt::show)
    val tracker = koinInject<RouteTracker>()
    val recorder = koinInject<RouteRecordViewModel>()
    var showSignup by remember { mutableStateOf(false) }
    var showMore by remember { mutableStateOf(false) }
    var showSignups by remember { mutableStateOf(false) }
    var showCancelSignup by remember { mutableStateOf(false) }
    var showExport by remember { mutableStateOf(false) }
    val social = koinInject<SocialShare>()
    var showCheckin by remember { mutableStateOf(false) }
    var showCancelActivity by remember { mutableStateOf(false) }
    var showMeetMap by remember { mutableStateOf(false) }

    var toast by remember { mutableStateOf<String?>(null) }
    // Bumping the key restarts the effect even when the same text is shown twice. It also cancels
    // the previous 2 s wait, so each new toast gets the full 2 s.
    var toastKey by remember { mutableStateOf(0) }
    fun showToast(msg: String) {
        toast = msg
        toastKey += 1
    }
    fun go(controller: NavController, route: String) {
        controller.navigate(route)
    }
    LaunchedEffect(toastKey) {
        if (toast != null) {
            delay(2_000)
            toast = null
        }
    }
    val lastErrorCode = uiState.lastErrorCode
    // Keyed on the code itself, so a repeat of the same code in a row does not toast again. The
    // code is never consumed here.
    LaunchedEffect(lastErrorCode) {
        lastErrorCode?.let { showToast(activityErrorMessage(it)) }
    }
    val uiToast = uiState.toast
    // The flag is reset through the view model right after opening, so later recompositions don't
    // reopen the cancel flow.
    LaunchedEffect(uiState.openPaidCancel) {
        if (uiState.openPaidCancel) { showCancelSignup = true; vm.consumeOpenPaidCancel() }
    }
    // The toast is consumed after it is shown, so the same view-model message isn't shown again on
    // the next emission.
    LaunchedEffect(uiToast) {
        uiToast?.let { showToast(it); vm.consumeToast() }
    }

    RaceTheme {
        Box(Modifier.fillMaxSize().background(RaceColors.Paper)) {
            val d = uiState.detail
            if (d == null) {
                Column(Modifier.fillMaxSize()) {
                    RaceTopBar("活动详情", { navController.popBackStackSafely() })
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Failure text is chosen in order: the guest message, then the mapped
                        // error code, then a generic fallback. Tapping it retries the load.
                        if (uiState.loading) CircularProgressIndicator(color = RaceColors.Ink)
                        else RaceInlineStateCentered(uiState.guestErrorMessage ?: uiState.lastErrorCode?.let { activityErrorMessage(it) } ?: "加载失败") { vm.load() }
                    }
                }
                toast?.let { ToastOverlay(it) }
            } else {
                val a = d.activity
                // False when no user id is known, so a missing session never gets leader actions.
                val isLeader = uiState.currentUserId?.let { it == a.leaderUid } == true
                // Whole minutes since epoch; for example, 125,000 ms gives tick 2. The status
                // model rebuilds only when the detail or the minute changes, not on every 30 s
                // clock update. The CTA below still reads nowMs directly.
                val tick = nowMs / 60_000
                val statusModel = remember(d, tick) { buildDetailModel(d, nowMs) }
                val cta = detailCta(a, d.mySignupStatus, d.myOrder, d.myBibNo, isLeader, nowMs)
                val workoutEntryVisible = activityWorkoutEntryVisible(nowMs, a.startAt, a.status, d.mySignupStatus, isLeader, tracker.supported)
                val canShare = a.status != "CANCELLED"
                val moreActions = detailMoreList(d.activity, d.mySignupStatus, d.myOrder, cta, isLeader, workoutEntryVisible)
                val scrollState = rememberScrollState()
                val density = LocalDensity.current
                val threshPx = with(density) { 430.dp.roundToPx() }
                val stickyGapPx = with(density) { 8.dp.roundToPx() }
                // derivedStateOf: recompose only when the threshold is crossed.
                val showScrollTop by remember(scrollState, threshPx) { derivedStateOf { scrollState.value > threshPx } }
                val openManage = { go(navController, "activityPaid/${a.id}/manage") }
                Column(Modifier.fillMaxSize().verticalScroll(scrollState)) {
                    // The header is shorter when the status model has a "mine" section.
                    val headerHeight = if (statusModel.mine != null) 400 else 486
                    RaceDetailContent(
                        statusModel,
                        headerHeight,
                        { navController.popBackStackSafely() },
                        if (canShare) { { launcher.open("ACTIVITY", a.id) } } else null,
                        { showMeetMap = true },
                        { d.route?.let { navController.navigate("routes/${it.id}/detail") } },
                        { d.myOrder?.let { go(navController, orderDetailRoute(it.orderId, a.sportCategory)) } },
                        { showSignups = true },
                        !isGuest,
                    )
                    Spacer(Modifier.height(120.dp))
                }
                AnimatedVisibility(
                    visible = showScrollTop,
                    enter = fadeIn(tween(180)) + slideInVertically(tween(180)) { -stickyGapPx },
                    exit = fadeOut(tween(180)) + slideOutVertically(tween(180)) { -stickyGapPx },
                ) {
                    RaceTopBar(a.title, { navController.popBackStackSafely() })
                }
                // The More entry is offered only when the list holds something other than SHARE,
                // since sharing already has its own header action.
                DetailBottomBar(cta, a.feeFen, d.myOrder?.holdExpiresAt, moreActions.any { it != MoreAction.SHARE }, Modifier.align(Alignment.BottomCenter),
                    { if (!isGuest) showSignup = true else guestLoginPrompt.show() },
                    { p ->
                        when (p) {
                            Primary.CHAT -> navController.navigate("activities/${a.id}/chat")
                            Primary.CHECKIN -> showCheckin = true
                            Primary.REVIEW -> navController.navigate("activities/${a.id}/review")
                            Primary.MANAGE -> openManage()
                            Primary.INCOME -> go(navController, "activityPaid/${a.id}/income")
                        }
                    },
                    { showMore = true })

                if (showExport) {
                    RaceModalOverlay({ showExport = false }) {
                        ExportSignupsConfirm(
                            onConfirm = {
                                showExport = false
                                vm.exportSignups(a.id) { file -> social.shareFile(file, XLSX_MIME) }
                            },
                            onCancel = { showExport = false },
                        )
                    }
                }
                toast?.let { ToastOverlay(it) }
                if (showCancelActivity) {
                    CancelActivityModal(a.id, a.feeFen, { showCancelActivity = false }, {
                        showCancelActivity = false
                        showToast("活动已取消")
                        vm.load()
                    })
                }
                // Unpaid signups get a simple confirm dialog here. Paid ones (see the check after
                // this Box) get the refund sheet instead. Both read the same showCancelSignup
                // flag, and isPaidOrder picks exactly one of them.
                if (showCancelSignup && !isPaidOrder(d.myOrder, a.feeFen)) {
                    RaceModalOverlay({ showCancelSignup = false }) {
                        CancelSignupConfirm(
                            onConfirm = {
                                showCancelSignup = false
                                vm.cancelSignup()
                            },
                            onCancel = { showCancelSignup = false },
                        )
                    }
                }
            }
        }

        // These sheets are drawn after the detail Box, so they layer above the bottom bar, top bar
        // and toast. isLeader is recomputed because the earlier value is scoped inside the Box.
        val d = uiState.detail
        if (d != null) {
            val a = d.activity
            val isLeader = uiState.currentUserId?.let { it == a.leaderUid } == true
            if (showSignup) {
                ActivitySignupSheet(
                    a.id,
                    SignupContext.from(d),
                    { showSignup = false },
                    {
                        showSignup = false
                        vm.load()
                        navController.navigate("activityPaid/${a.id}/result")
                    },
                    {
                        showSignup = false
                        showToast("报名成功")
                        vm.load()
                    },
                    {
                        showSignup = false
                        navController.navigate("safety/center")
                    },
                    {
                        showSignup = false
                        navController.navigate("kyc/verify")
                    },
                    { msg ->
                        showSignup = false
                        showToast(msg ?: "你已报名")
                        vm.load()
                    },
                )
            }
            if (showCancelSignup && isPaidOrder(d.myOrder, a.feeFen)) {
                CancelSignupSheet(
                    a.id,
                    a.sportCategory,
                    {
                        showCancelSignup = false
                        vm.load()
                    },
                    { refundFen ->
                        showCancelSignup = false
                        vm.load()
                        // The refund amount appears only when it is above zero; a zero refund gets
                        // the plain message.
                        showToast(
                            if (refundFen > 0) "已取消报名，" + RaceMoney.yuanFixed(refundFen) + " 将原路退回"
                            else "已取消报名"
                        )
                    },
                )
            }
            if (showSignups) {
                DetailSignupSheet(
                    uiState.signups,
                    canReviewSignups(isLeader, a.status),
                    { vm.review(it, true) },
                    { vm.review(it, false) },
                    { uid ->
                        showSignups = false
                        navController.navigate("profile/view/$uid")
                    },
                    { showSignups = false },
                    isLeader,
                    uiState.exporting,
                    {
                        // The signup list closes before the export confirm opens, so only one of
                        // the two overlays shows at a time.
                        showSignups = false
                        showExport = true
                    },
                )
            }
            if (showMore) {
                // Rebuilt from the current nowMs while the sheet is open, so its actions match
                // what the bottom bar uses. The values computed inside the Box are not in scope
                // here.
                val workoutVisible = activityWorkoutEntryVisible(nowMs, a.startAt, a.status, d.mySignupStatus, isLeader, tracker.supported)
                val cta = detailCta(a, d.mySignupStatus, d.myOrder, d.myBibNo, isLeader, nowMs)
                val moreActions = detailMoreList(a, d.mySignupStatus, d.myOrder, cta, isLeader, workoutVisible)
                DetailMoreSheet(moreActions, { act ->
                    showMore = false
                    when (act) {
                        MoreAction.CHAT -> navController.navigate("activities/${a.id}/chat")
                        MoreAction.WORKOUT -> {
                            // The bind target is set before navigating, so the record screen
                            // attaches the workout to this activity.
                            recorder.setBindTarget(BindTarget("ACTIVITY", a.id, a.title))
                            navController.navigate("routes/record")
                        }
                        MoreAction.CHECKIN -> showCheckin = true
                        MoreAction.ORDER -> d.myOrder?.let { go(navController, orderDetailRoute(it.orderId, a.sportCategory)) }
                        MoreAction.CANCEL_SIGNUP -> showCancelSignup = true
                        MoreAction.CONTACT_LEADER -> navController.navigate("profile/view/${a.leaderUid}")
                        MoreAction.EDIT -> navController.navigate("activities/${a.id}/edit")
                        MoreAction.MANAGE -> go(navController, "activityPaid/${a.id}/manage")
                        MoreAction.INCOME -> go(navController, "activityPaid/${a.id}/income")
                        MoreAction.CANCEL_ACTIVITY -> showCancelActivity = true
                        MoreAction.SHARE -> launcher.open("ACTIVITY", a.id)
                    }
                }, { showMore = false })
            }
            if (showCheckin) {
                ActivityCheckinSheet(a.id, { showCheckin = false }, {
                    showCheckin = false
                    showToast("签到成功")
                })
            }
            val lat = a.meetLat
            val lng = a.meetLng
            // The map opens only when both coordinates exist. The tap that set the flag stays set
            // otherwise, but nothing is drawn.
            if (showMeetMap && lat != null && lng != null) {
                LocationViewerOverlay(lat, lng, a.meetLocation ?: "集合地点", { showMeetMap = false })
            }
        }
    }
}
