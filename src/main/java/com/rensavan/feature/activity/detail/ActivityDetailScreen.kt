/*
 * Renders the detail page for one activity from the view model's UI state, and hosts the sheets
 * and overlays opened from it. The screen loads on entry, collects state and keeps a clock
 * running, so time-based parts such as the call-to-action, the workout entry, the status model and
 * the hold countdown refresh on their own. Remembered boolean flags choose which sheet or modal is
 * open. Sheet callbacks clear their flag, often reload through vm.load() and show a toast.
 * One-shot view model events (error code, toast, open-paid-cancel) become local toasts or flags
 * and are then consumed.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.activity.race.RaceBottomBar
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceKick
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.nav.navigateSafely
import kotlin.math.max

private const val XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"

@Composable
fun ActivityDetailScreen(
    navController: NavController,
    vm: ActivityDetailViewModel = koinViewModel(),
) {
    val uiState by vm.ui.collectAsState()
    // Loads when the screen is entered; the retry button in the empty state calls the same
    // vm.load().
    LoadOnEnterEffect { vm.load() }

    // A hold counts only while the order status is "CREATED". Any other status gives null, so the
    // clock loop below falls back to the plain 30 s period.
    val activeHold = uiState.detail?.myOrder?.takeIf { it.status == "CREATED" }?.holdExpiresAt
    // Re-reads the clock at least every 30 s, and right after an active payment hold expires.
    val nowMs by produceState(initialValue = epochMillis(), key1 = activeHold) {
        while (true) {
            // Example: with a hold 10,000 ms away, untilHold is 10,050 and the loop wakes 50 ms
            // after expiry. Once the hold has passed, the value is not positive, becomes null, and
            // the delay is 30,000 ms. Because key1 is activeHold, the producer restarts whenever
            // the hold changes.
            val untilHold = activeHold?.let { it - epochMillis() + 50 }?.takeIf { it > 0 }
            delay(untilHold?.coerceAtMost(30_000L) ?: 30_000L)
            value = epochMillis()
        }
    }
    // Guest status feeds the share launcher, the signup button (guests get the login prompt
    // instead) and the last argument of RaceDetailContent.
    val guestState by koinInject<AuthStateHolder>().state.collectAsState()
    val isGuest = guestState is AuthState.Guest
    val guestLoginPrompt = rememberGuestLoginPrompt(navController)
    val launcher = rememberShareLauncher(navController, isGuest, guestLoginPrompt::show)
    val tracker = koinInject<RouteTracker>()
    val recorder = koinInject<RouteRecordViewModel>()
    var showSignup by remember { mutableStateOf(false) }
    var showMore by remember { mutableStateOf(false) }
    var showSignups by remember { mutableStateOf(false) }
    // The cancel-signup and export flags are kept as MutableState objects, not only as delegates,
    // because the cancel and export contents receive the state itself and close their modal by
    // writing it.
    val cancelSignupState = remember { mutableStateOf(false) }
    var showCancelSignup by cancelSignupState
    val exportState = remember { mutableStateOf(false) }
    var showExport by exportState
    val social = koinInject<SocialShare>()
    var showCheckin by remember { mutableStateOf(false) }
    var showCancelActivity by remember { mutableStateOf(false) }
    var showMeetMap by remember { mutableStateOf(false) }

    var toast by remember { mutableStateOf<String?>(null) }
    // toastKey is bumped on each showToast, so the timer effect restarts even when the same text
    // is shown twice in a row.
    var toastKey by remember { mutableStateOf(0) }
    fun showToast(msg: String) {
        toast = msg
        toastKey += 1
    }
    // Used for the paid-activity and order routes, while other routes call navController.navigate
    // directly.
    fun go(controller: NavController, route: String) {
        controller.navigate(route)
    }
    // A new key cancels the running delay, so each new toast stays up a full 2 s from its own
    // start.
    LaunchedEffect(toastKey) {
        if (toast != null) {
            delay(2_000)
            toast = null
        }
    }
    val lastErrorCode = uiState.lastErrorCode
    // Keyed on the code value, so the same code arriving again does not toast again until it has
    // changed.
    LaunchedEffect(lastErrorCode) {
        lastErrorCode?.let { showToast(activityErrorMessage(it)) }
    }
    val uiToast = uiState.toast
    // The view model's request to open paid cancellation only raises the local flag and is then
    // consumed, so it fires once. Which UI opens, sheet or modal, is decided later by isPaidOrder.
    LaunchedEffect(uiState.openPaidCancel) {
        if (uiState.openPaidCancel) { showCancelSignup = true; vm.consumeOpenPaidCancel() }
    }
    LaunchedEffect(uiToast) {
        // The message is copied into the local toast before consumeToast() clears it in the state.
        uiToast?.let { showToast(it); vm.consumeToast() }
    }

    RaceTheme {
        Box(Modifier.fillMaxSize().background(RaceColors.paper)) {
            val d = uiState.detail
            // Without detail, the screen shows a spinner while loading and an error with retry
            // otherwise. The message comes from guestErrorMessage first, then the mapped error
            // code, then a fixed fallback.
            if (d == null) {
                Column(Modifier.fillMaxSize()) {
                    RaceTopBar("活动详情", { navController.popBackStackSafely() })
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        if (uiState.loading) CircularProgressIndicator(color = RaceColors.ink)
                        else RaceInlineStateCentered(uiState.guestErrorMessage ?: uiState.lastErrorCode?.let { activityErrorMessage(it) } ?: "加载失败") { vm.load() }
                    }
                }
                // The toast is drawn in both branches because each branch builds its own content
                // inside this Box.
                toast?.let { ToastOverlay(this, it) }
            } else {
                val a = d.activity
                // With no current user id, the comparison yields null, so isLeader is false.
                val isLeader = uiState.currentUserId?.let { it == a.leaderUid } == true
                // tick is the whole-minute index of nowMs. The status model is rebuilt only when
                // the detail or the minute changes. With 30 s clock ticks, that is about every
                // other tick.
                val tick = nowMs / 60_000
                val statusModel = remember(d, tick) { buildDetailModel(d, nowMs) }
                // The CTA and the workout-entry visibility take nowMs directly, so they are
                // recomputed on every clock tick.
                val cta = detailCta(a, d.mySignupStatus, d.myOrder, d.myBibNo, isLeader, nowMs)
                val workoutEntryVisible = activityWorkoutEntryVisible(nowMs, a.startAt, a.status, d.mySignupStatus, isLeader, tracker.supported)
                val canShare = a.status != "CANCELLED"
                // moreActions drives both the "more" sheet contents and whether the Closed bottom
                // bar shows a more button.
                val moreActions = detailMoreList(d.activity, d.mySignupStatus, d.myOrder, cta, isLeader, workoutEntryVisible)
                val scrollState = rememberScrollState()
                val density = LocalDensity.current
                // Past 430 dp of scroll, the compact sticky top bar appears. The 8 dp gap is the
                // slide offset of its animation.
                val threshPx = with(density) { 430.dp.roundToPx() }
                val stickyGapPx = with(density) { 8.dp.roundToPx() }
                // derivedStateOf: recompose only when the threshold is crossed.
                val showScrollTop by remember(scrollState, threshPx) { derivedStateOf { scrollState.value > threshPx } }
                val openManage = { go(navController, "activityPaid/${a.id}/manage") }
                Column(Modifier.fillMaxSize().verticalScroll(scrollState)) {
                    // The header is 400 when the status model has a "mine" section and 486
                    // otherwise.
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
                    // The 120 dp spacer lets the last content scroll clear of the bottom bar,
                    // which overlays the column.
                    Spacer(Modifier.height(120.dp))
                }
                // The sticky bar fades in and slides down from stickyGapPx above its place over
                // 180 ms, and reverses on exit.
                AnimatedVisibility(
                    visible = showScrollTop,
                    enter = fadeIn(tween(180)) + slideInVertically(tween(180)) { -stickyGapPx },
                    exit = fadeOut(tween(180)) + slideOutVertically(tween(180)) { -stickyGapPx },
                ) {
                    RaceTopBar(a.title, { navController.popBackStackSafely() })
                }
                // closedMore is true when any action other than SHARE is available, so a list
                // holding only SHARE hides the more button in the Closed state.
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
                        // The export content gets exportState so it can close this modal itself.
                        // Closing from outside writes false to the same flag.
                        ActivityDetailExportContent(vm, a, social, exportState)(this)
                    }
                }
                toast?.let { ToastOverlay(this, it) }
                if (showCancelActivity) {
                    // A confirmed cancellation closes the modal, shows a toast and reloads, so the
                    // CTA reflects the cancelled status.
                    CancelActivityModal(a.id, a.feeFen, { showCancelActivity = false }, {
                        showCancelActivity = false
                        showToast("活动已取消")
                        vm.load()
                    })
                }
                // The same flag drives two UIs: unpaid signups get this modal, and paid orders get
                // CancelSignupSheet below. The isPaidOrder test means only one of them appears.
                if (showCancelSignup && !isPaidOrder(d.myOrder, a.feeFen)) {
                    RaceModalOverlay({ showCancelSignup = false }) {
                        ActivityDetailCancelContent(vm, cancelSignupState)(this)
                    }
                }
            }
        }

        // Sheets are placed after the Box, inside the theme, and only once detail has loaded.
        // isLeader is recomputed because the earlier vals belong to the Box branch.
        val d = uiState.detail
        if (d != null) {
            val a = d.activity
            val isLeader = uiState.currentUserId?.let { it == a.leaderUid } == true
            if (showSignup) {
                // Callbacks in order: close; paid signup (reload, then the result page); free
                // signup (toast and reload); safety center; identity verification; already signed
                // up (toast, with a default text when the message is null, then reload).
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
            // Paid orders cancel through this sheet. A dismissal only reloads, while a completed
            // cancel also toasts.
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
                        // When refundFen is positive, the toast adds the amount from
                        // RaceMoney.yuanFixed; a zero or negative refund shows the plain text.
                        showToast(
                            if (refundFen > 0) "已取消报名，" + RaceMoney.yuanFixed(refundFen) + " 将原路退回"
                            else "已取消报名"
                        )
                    },
                )
            }
            if (showSignups) {
                // Approve and reject both go through vm.review with true or false. Export closes
                // the signup list first and then opens the export modal, so the two never show
                // together.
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
                        showSignups = false
                        showExport = true
                    },
                )
            }
            if (showMore) {
                // These repeat the Box-branch values because those vals are out of scope here.
                // Using the current nowMs keeps the sheet matching the bottom bar.
                val workoutVisible = activityWorkoutEntryVisible(nowMs, a.startAt, a.status, d.mySignupStatus, isLeader, tracker.supported)
                val cta = detailCta(a, d.mySignupStatus, d.myOrder, d.myBibNo, isLeader, nowMs)
                val moreActions = detailMoreList(a, d.mySignupStatus, d.myOrder, cta, isLeader, workoutVisible)
                DetailMoreSheet(moreActions, { act ->
                    showMore = false
                    when (act) {
                        MoreAction.CHAT -> navController.navigate("activities/${a.id}/chat")
                        MoreAction.WORKOUT -> {
                            // The bind target is set on the shared recorder before navigating, so
                            // the recording page starts already linked to this activity.
                            recorder.setBindTarget(BindTarget("ACTIVITY", a.id, a.title))
                            navController.navigate("routes/record")
                        }
                        MoreAction.CHECKIN -> showCheckin = true
                        // Ignored when there is no order.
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
            // The map opens only when both coordinates exist. A missing meet location name uses a
            // fixed fallback label.
            if (showMeetMap && lat != null && lng != null) {
                LocationViewerOverlay(lat, lng, a.meetLocation ?: "集合地点", { showMeetMap = false })
            }
        }
    }
}

// Small state helpers for the activity detail screen, a toast pair, navigation, the more-actions list
// and the toast overlay.
private fun MutableState<Boolean>.setShowSheetFlag(next: Boolean) { value = next }
private fun MutableState<Boolean>.showSheetFlag(): Boolean = value

private fun MutableState<Boolean>.dialogFlag(): Boolean = value
private fun MutableState<Boolean>.setDialogFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.menuFlag(): Boolean = value
private fun MutableState<Boolean>.setMenuFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.confirmFlag(): Boolean = value
private fun MutableState<Boolean>.setConfirmFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.cancelFlag(): Boolean = value
private fun MutableState<Boolean>.setCancelFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.leaveFlag(): Boolean = value
private fun MutableState<Boolean>.setLeaveFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.joinFlag(): Boolean = value
private fun MutableState<Boolean>.setJoinFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.shareFlag(): Boolean = value
private fun MutableState<Boolean>.setShareFlag(next: Boolean) { value = next }

private fun MutableState<String>.readMessage(): String = value
private fun MutableState<Int>.readToastCount(): Int = value
private fun MutableState<Int>.setToastCount(next: Int) { value = next }

private fun setMessage(state: MutableState<String>, s: String) { state.value = s }

// Bumping the counter lets the same message be shown again.
private fun showToast(
    message: MutableState<String>,
    tick: MutableState<Int>,
    text: String,
) {
    setMessage(message, text)
    tick.setToastCount(tick.readToastCount() + 1)
}

private fun navigateTo(nav: NavController, destination: String) {
    nav.navigateSafely(destination)
}

/**
 * Builds the more-actions list from moreActions(). SHARE is removed for cancelled activities. For
 * a confirmed signup whose CTA is Closed, CHAT is put first if it is absent. Example: actions
 * [ORDER, SHARE], status "CONFIRMED", CTA Closed and activity not cancelled give [CHAT, ORDER,
 * SHARE].
 */
private fun detailMoreList(
    a: ActivityItemDto,
    mySignupStatus: String?,
    myOrder: MyActivityOrderDto?,
    cta: DetailCta,
    isLeader: Boolean,
    workoutVisible: Boolean,
): List<MoreAction> {
    val baseActions = moreActions(cta, a, myOrder, isLeader, workoutVisible).let { actions ->
        if (a.status == "CANCELLED") actions.filterNot { it == MoreAction.SHARE } else actions
    }
    val actions =
        if (mySignupStatus == "CONFIRMED" && cta is DetailCta.Closed && MoreAction.CHAT !in baseActions) {
            listOf(MoreAction.CHAT) + baseActions
        } else {
            baseActions
        }

    return actions
}

// ---------- UI bits ----------

@Composable
private fun ToastOverlay(scope: BoxScope, text: String) {
    // The Box scope is passed in so align can be applied. The toast sits at the bottom, lifted by
    // xxxl spacing plus 80 dp to stay above the bottom bar.
    Box(
        modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
            .padding(bottom = SbSpacingGenerated.xxxl + 80.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        SbToast(text)
    }
}

// ── Bottom bar ──────────────────────────────────────────────
// Bottom bar of the activity detail screen; its content depends on the
// call-to-action state of the signup.
@Composable
private fun DetailBottomBar(
    cta: DetailCta,
    feeFen: Int,
    holdExpiresAt: Long?,
    closedMore: Boolean,
    modifier: Modifier,
    onJoin: () -> Unit,
    onPrimary: (Primary) -> Unit,
    onMore: () -> Unit,
) = RaceBottomBar(modifier) {
    // Each CTA variant fills the bar with a left-side label block and a right-side action.
    when (cta) {
        is DetailCta.Join -> {
            Column(verticalArrangement = Arrangement.Top) {
                // A positive fee shows the per-person price on a shared baseline; zero shows the
                // free label.
                if (feeFen > 0) {
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        RaceLabel(
                            RaceMoney.yuan(feeFen),
                            Modifier.alignByBaseline(),
                            color = RaceColors.white,
                            style = RaceText.bebas(40f, 0.9f),
                        )
                        RaceLabel(
                            "/ 人",
                            Modifier.alignByBaseline(),
                            color = RaceColors.onInk70,
                            style = RaceText.sans(12f),
                        )
                    }
                } else {
                    RaceLabel("免费", style = RaceText.heavy(22f), color = RaceColors.white)
                }
                // Remaining spots are shown when spotsLeft is non-null; otherwise the current
                // signup count.
                RaceKick(
                    text = cta.spotsLeft?.let { "剩 $it 个名额" } ?: "已有 ${cta.signupCount} 人报名",
                    color = RaceColors.coral,
                    letterSpacing = 0.12f,
                    modifier = Modifier.padding(top = 3.dp),
                )
            }
            // Only the label depends on the fee; both cases call onJoin.
            RaceButton(
                if (feeFen > 0) "报名并支付" else "立即报名",
                onClick = onJoin,
                letterSpacing = 0.04f,
                fillWidth = false,
            )
        }

        DetailCta.Full -> {
            // Full shows a disabled ghost button whose click does nothing.
            CtaLeft("已满员", null)
            RaceButton(
                "已满员",
                style = RaceButtonStyle.GhostOnInk,
                onClick = {},
                letterSpacing = 0.04f,
                enabled = false,
                fillWidth = false,
            )
        }

        is DetailCta.ResumePay -> {
            Column(verticalArrangement = Arrangement.Top) {
                RaceLabel("待付款", style = RaceText.heavy(15f), color = RaceColors.white)
                // A null hold time becomes 0, so the countdown shows 00:00 at once.
                ResumeCountdown(holdExpiresAt ?: 0L)
            }
            // Resuming payment reuses onJoin, so it opens the same signup sheet, or the login
            // prompt for guests.
            RaceButton("继续支付", onClick = onJoin, letterSpacing = 0.04f, fillWidth = false)
        }

        is DetailCta.Pending -> {
            // The paid amount line shows only when paidFen is non-null.
            CtaLeft("待审核", cta.paidFen?.let { "已付 ${RaceMoney.yuan(it)}" })
            MoreSquare(onMore)
        }

        is DetailCta.Joined -> {
            // Bib and paid parts are joined with " · ". An empty result becomes null, so CtaLeft
            // draws no second line. Example: a bib with no paidFen gives just "NO." plus the bib
            // label.
            CtaLeft(
                "已报名",
                listOfNotNull(cta.bibNo?.let { "NO." + bibLabel(it) }, cta.paidFen?.let { "已付 ${RaceMoney.yuan(it)}" })
                    .joinToString(" · ").ifEmpty { null },
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                RaceButton(
                    cta.primary.label,
                    icon = if (cta.primary == Primary.CHAT) RaceIcons.chat else null,
                    onClick = { onPrimary(cta.primary) },
                    textSize = 15f,
                    letterSpacing = 0.04f,
                    fillWidth = false,
                )
                MoreSquare(onMore)
            }
        }

        is DetailCta.Leader -> {
            CtaLeft("你发起的", cta.summary)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                RaceButton(
                    cta.primary.label,
                    onClick = { onPrimary(cta.primary) },
                    textSize = 15f,
                    letterSpacing = 0.04f,
                    fillWidth = false,
                )
                MoreSquare(onMore)
            }
        }

        is DetailCta.Closed -> {
            CtaLeft(cta.label, null)
            // A closed activity shows the more button only when actions other than SHARE exist.
            if (closedMore)
                MoreSquare(onMore)
        }
    }
}

@Composable
private fun ResumeCountdown(millis: Long) {
    // The start value is computed once. The effect, keyed on millis, refreshes every second and
    // stops once the time reaches zero. It reads System.currentTimeMillis, not the screen's
    // epochMillis clock.
    var remaining by remember { mutableStateOf(max(0L, millis - System.currentTimeMillis())) }
    LaunchedEffect(millis) {
        while (true) {
            remaining = max(0L, millis - System.currentTimeMillis())
            if (remaining <= 0L) break
            delay(1_000)
        }
    }
    // Example: 125,000 ms left gives m = 2 and s = 5, shown as 02:05. Minutes are not capped, so
    // 3,700,000 ms shows as 61:40.
    val m = (remaining / 60_000).toInt()
    val s = ((remaining / 1_000) % 60).toInt()
    RaceKick("座位保留 %02d:%02d".format(m, s), color = RaceColors.coral, letterSpacing = 0.12f)
}

@Composable
private fun CtaLeft(label: String, detail: String?) {
    Column(verticalArrangement = Arrangement.Top) {
        RaceLabel(label, style = RaceText.heavy(15f), color = RaceColors.white)
        // Without detail, only the label line is drawn.
        if (detail != null)
            RaceKick(detail, color = RaceColors.onInk70, letterSpacing = 0.1f)
    }
}

// Small composables for the activity detail screen: a "more" square button
// and an inline error state with a retry button.

@Composable
private fun MoreSquare(onClick: () -> Unit) {
    // A 52 dp bordered square with a 20 dp icon, the same height as the buttons beside it.
    Box(
        modifier = Modifier
            .size(52.dp)
            .border(RaceDims.stroke, RaceColors.onInk40)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(RaceIcons.more, "更多", Modifier.size(20.dp), tint = RaceColors.white)
    }
}

@Composable
private fun RaceInlineStateCentered(message: String, onRetry: () -> Unit) {
    // Used for the empty-detail state; the retry button calls the given onRetry.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        RaceLabel(message, color = RaceColors.mute, style = RaceText.sans(size = 12.5f))
        RaceButton(text = "重试", onClick = onRetry, style = RaceButtonStyle.Ghost, fillWidth = true)
    }
}
