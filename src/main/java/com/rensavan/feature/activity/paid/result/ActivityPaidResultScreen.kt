/*
 * Renders the result page shown after paying to sign up for an activity, built entirely from the
 * UI state the view model exposes. The screen collects that state, hands vm.load to
 * LoadOnEnterEffect, and picks one of three bodies: a spinner, a failure label with retry, or the
 * result with a bib card. The result body then splits on the confirmed flag into a reminder,
 * refund and chat/share section, or a pending-review refund notice with cancel and view buttons. A
 * local flag shows the cancel sheet over the page: dismissing it reloads the state, and finishing
 * it leaves the page. Returning to the activity detail goes through backToDetail, which acts only
 * while the current entry is resumed.
 */
package com.rensavan.feature.activity.paid.result

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.cancel.CancelSignupSheet
import com.rensavan.feature.activity.paid.order.orderDetailRoute
import com.rensavan.feature.activity.race.RaceBigBib
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRow
import com.rensavan.feature.activity.race.RaceRowText
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.share.ui.rememberShareLauncher
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 活动报名结果(race 风格)：加载中 / 加载失败 / 结果三态。
 *
 * 结果：overline + 大标题 + RaceBigBib 号码布(待审核时 gray 灰显并标注)。
 * confirmed 模式：提醒行 + 退款行 + 进入活动群 + 分享号码布。
 * 待审核模式(confirmed=false)：规则文案 + 双按钮(取消报名 / 查看活动)。
 */
@Composable
fun ActivityPaidResultScreen(
    nav: NavController,
    activityId: String,
    vm: ActivityPaidResultViewModel = koinViewModel(
        key = "paid-result-$activityId",
    ) { parametersOf(activityId) },
) {
    // collectAsState recomposes the screen on every emission of vm.ui, and every branch below
    // reads from this one snapshot.
    val state by vm.ui.collectAsState()
    // The retry button and the cancel sheet's onDismiss call the same vm.load, so all three paths
    // refresh one shared state.
    LoadOnEnterEffect(load = { vm.load() })
    // The launcher is remembered across recompositions and used only by the share button, which
    // opens it with type "ACTIVITY" and this activityId.
    val share = rememberShareLauncher(nav, false) {}
    // The sheet's visibility is kept here, not in the view model. Because it uses remember rather
    // than rememberSaveable, it goes back to false whenever the composition is recreated.
    var cancelOpen by remember { mutableStateOf(false) }
    RaceTheme {
        // The page column and the cancel sheet are siblings in this Box. Since the sheet is
        // declared after the column, it is drawn on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(RaceColors.paper),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // 顶栏：无标题，右上"完成"，关闭与完成都返回上一页。
                RaceTopBar(
                    title = "",
                    onLeft = { nav.popBackStackSafely() },
                    icon = RaceIcons.x,
                    rightText = "完成",
                    onRight = { nav.popBackStackSafely() },
                    divider = false,
                )
                // loading is tested before loadFailed, so the spinner wins if both are true. The
                // result body renders only when neither flag is set.
                when {
                    // weight(1f) gives the spinner all the height left under the top bar, which
                    // centres it in the page body rather than in the whole screen.
                    state.loading -> Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) { CircularProgressIndicator(color = RaceColors.ink) }
                    state.loadFailed -> Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The failure view holds only a label and a retry button. Retry does not
                        // touch cancelOpen or navigation.
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            RaceLabel(
                                text = "加载失败",
                                style = RaceText.sans(size = 12.5f),
                                color = RaceColors.mute,
                            )
                            // Retry calls the same vm.load used on entry, so the when block moves
                            // back to whichever state the next emission sets.
                            RaceButton(
                                text = "重试",
                                onClick = { vm.load() },
                                style = RaceButtonStyle.Ghost,
                                compact = true,
                            )
                        }
                    }
                    else -> {
                        // The result column takes the remaining height and scrolls vertically, so
                        // the pending notice and buttons stay reachable on short screens. The 40dp
                        // bottom padding keeps the last button off the screen edge.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .verticalScroll(rememberScrollState())
                                .padding(
                                    start = RaceDims.page,
                                    top = 16.dp,
                                    end = RaceDims.page,
                                    bottom = 40.dp,
                                ),
                        ) {
                            // overline：coral + 粗体 mono。
                            RaceLabel(
                                text = state.kicker,
                                style = RaceText.mono(size = 11f, letterEm = 0.16f)
                                    .copy(fontWeight = FontWeight.Bold),
                                color = RaceColors.coral,
                            )
                            // The headline sits under the kicker with 6dp top padding and is drawn
                            // in the heavy 30-size style.
                            RaceLabel(
                                text = state.headline,
                                style = RaceText.heavy(
                                    size = 30f,
                                    letterEm = -0.03f,
                                    lh = 1.12f,
                                ),
                                color = RaceColors.ink,
                                modifier = Modifier.padding(top = 6.dp),
                            )
                            // state.gray drives both the dimmed bib (ended) and the "待审核" stamp,
                            // which is null when gray is false. gray and confirmed are separate
                            // fields, so the stamp and the choice of bottom section below are
                            // decided independently.
                            RaceBigBib(
                                title = state.bandTitle,
                                dateLine = state.bandDate,
                                no = state.no,
                                name = state.myName,
                                startLine = state.startLine,
                                footLeft = state.footLeft,
                                footRight = state.footRight,
                                ended = state.gray,
                                stamp = if (state.gray) "待审核" else null,
                            )
                            // In the confirmed section, the reminder row shows a Switch fixed at
                            // checked = true.
                            if (state.confirmed) {
                                // 提醒行与退款行。
                                RaceRow(
                                    key = "开始提醒",
                                    modifier = Modifier.padding(top = 12.dp),
                                    value = { androidx.compose.material3.Switch(checked = true, onCheckedChange = {}) },
                                )
                                // The refund row's target depends on orderId. With an id, it
                                // pushes the order detail route for that order and state.sport.
                                // With null, it falls back to backToDetail, which does nothing
                                // unless this page is resumed.
                                RaceRow(
                                    key = "退款",
                                    onClick = {
                                        val orderId = state.orderId
                                        if (orderId != null) {
                                            nav.navigate(
                                                orderDetailRoute(
                                                    orderId,
                                                    state.sport,
                                                ),
                                            )
                                        } else {
                                            nav.backToDetail(activityId)
                                        }
                                    },
                                    value = { RaceRowText(text = state.refundLine) },
                                )
                                // The chat route is built only from activityId. The share button
                                // beside it passes no bib data, only the type and the id.
                                Column(
                                    modifier = Modifier.padding(top = 16.dp),
                                    verticalArrangement = Arrangement.spacedBy(8.dp),
                                ) {
                                    // 进入活动群聊。
                                    RaceButton(
                                        text = "进入活动群",
                                        onClick = {
                                            nav.navigate(
                                                "activities/$activityId/chat",
                                            )
                                        },
                                        icon = RaceIcons.chat,
                                    )
                                    // 分享：ghost 样式。
                                    RaceButton(
                                        text = "分享我的号码布",
                                        onClick = {
                                            share.open(type = "ACTIVITY", id = activityId)
                                        },
                                        style = RaceButtonStyle.Ghost,
                                        icon = RaceIcons.share,
                                    )
                                }
                            } else {
                                // 待审核：规则文案(粗体重点) + 双按钮。
                                RaceLabel(
                                    text = buildAnnotatedString {
                                        // The notice is three spans. The plain first and last
                                        // sentences wrap a bold middle span that carries the
                                        // refund amount.
                                        append("这个活动需要发起人审核。通过后会通知你；")
                                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                            // paidFen is passed in fen to RaceMoney.yuan, and the
                                            // returned string is spliced between the two bold
                                            // literals. The whole span is recomposed whenever
                                            // paidFen changes.
                                            append(
                                                "被拒绝，或活动开始前还没审核，" +
                                                    RaceMoney.yuan(state.paidFen) +
                                                    " 会全额原路退回",
                                            )
                                        }
                                        append("。审核期间你自己取消，也是全额退。")
                                    },
                                    modifier = Modifier.padding(top = 8.dp),
                                    style = RaceText.sans(size = 13.5f, lh = 1.7f),
                                    color = RaceColors.text2,
                                )
                                // The weights 1 and 1.5 split the width left after the 8dp gap in
                                // a 2:3 ratio. For example, a 328dp row leaves 320dp, giving 128dp
                                // to cancel and 192dp to view.
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.Top,
                                    modifier = Modifier.padding(top = 16.dp),
                                ) {
                                    // 取消报名：ghost，1fr。
                                    RaceButton(
                                        text = "取消报名",
                                        onClick = { cancelOpen = true },
                                        style = RaceButtonStyle.Ghost,
                                        modifier = Modifier
                                            .weight(1f),
                                    )
                                    // 查看活动：ink，1.5fr。
                                    RaceButton(
                                        text = "查看活动",
                                        onClick = {
                                            nav.backToDetail(
                                                activityId,
                                            )
                                        },
                                        style = RaceButtonStyle.Ink,
                                        modifier = Modifier
                                            .weight(1.5f),
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // The sheet exists only while cancelOpen is true. It takes the sport from the current
            // state, so it reflects whatever the last load produced.
            if (cancelOpen) {
                // onDismiss closes the sheet and reloads, so the page shows any status change made
                // while the sheet was open. onDone ignores its argument, closes the sheet and pops
                // this page.
                CancelSignupSheet(
                    activityId = activityId,
                    sport = state.sport,
                    onDismiss = {
                        cancelOpen = false
                        vm.load()
                    },
                    onDone = { _ ->
                        cancelOpen = false
                        // 已提交取消申请 → 返回上一页。
                        nav.popBackStackSafely()
                    },
                )
            }
        }
    }
}

/**
 * A null currentBackStackEntry also returns early, because the safe-call chain yields null, which
 * is not RESUMED. Taps that arrive while the top entry is not resumed, such as during a
 * transition, are dropped.
 */
private fun NavController.backToDetail(activityId: String) {
    // 仅当前页 RESUMED 时执行：回到 detail，若 pop 不到则 navigate。
    if (currentBackStackEntry?.lifecycle?.currentState != Lifecycle.State.RESUMED) return
    // popBackStack matches the detail destination by its route template, so this string must equal
    // the registered pattern, placeholders included. With inclusive = false, the existing detail
    // entry is kept and the entries above it are popped. The call returns false when no such entry
    // is on the stack.
    if (!popBackStack("activities/{activityId}/detail?title={title}", inclusive = false)) {
        // This runs only when the pop found no detail entry. It then pushes a new detail
        // destination for the id, with no title query parameter.
        navigate("activities/$activityId/detail")
    }
}
