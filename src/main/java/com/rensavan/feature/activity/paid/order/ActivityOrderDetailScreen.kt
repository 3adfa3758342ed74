/*
 * Renders an order's detail from the view model's ui state. While detail is null it shows a
 * spinner, or an error label with a retry that calls vm.load() again. Otherwise it shows a
 * scrolling column with the amount header, a timeline, key/value order info and the refund-rule
 * snapshot. Header text and timeline entries come from orderHeader and orderTimeline on the same
 * detail object, and refund amounts come from refundSucceededFen and refundPendingFen. The support
 * button launches openSupportChat in a composition-scoped coroutine, guarded by a boolean state
 * that contactSupport sets and passes along. TimelineRow draws each timeline entry.
 */
package com.rensavan.feature.activity.paid.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.network.error.ErrorEventBus
import com.rensavan.feature.activity.detail.endTickLabel
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.race.RaceAlipayIcon
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceKv
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRefundBar
import com.rensavan.feature.activity.race.RaceRefundTicks
import com.rensavan.feature.activity.race.RaceSecTitle
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceTopBar
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.im.api.SupportConversationRemote
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 报名订单详情：头部金额、时间线、订单信息与报名时的退款规则快照，底部可联系客服。
 */
@Composable
fun ActivityOrderDetailScreen(
    nav: NavController,
    orderId: String,
    /** 活动运动类型，仅用于选择退款刻度的结束标签；缺省为空。 */
    sport: String = "",
    vm: ActivityOrderDetailViewModel = koinViewModel(key = "activity-order-$orderId") { parametersOf(orderId) },
) {
    // collectAsState recomposes the screen on each new ui value, so every section below reads the
    // same snapshot of loading, error and detail.
    val ui by vm.ui.collectAsState()
    // The same vm.load() is also the retry action of the error state below, so both paths refresh
    // the same ui flow.
    LoadOnEnterEffect { vm.load() }

    // 联系客服：会话打开中时忽略重复点击。
    val supportRemote: SupportConversationRemote = koinInject()
    val errorBus: ErrorEventBus = koinInject()
    val supportScope = rememberCoroutineScope()
    // The MutableState object is kept, not just the delegated var, so it can be handed to
    // openSupportChat, which runs in a coroutine outside composition and must write the flag back.
    val supportOpeningState = androidx.compose.runtime.remember { mutableStateOf(false) }
    var supportOpening by supportOpeningState
    // Guard against double taps. The flag is cleared only by openSupportChat, when it finishes.
    fun contactSupport() {
        if (supportOpening) return
        supportOpening = true
        // rememberCoroutineScope is cancelled when this composable leaves composition, so a
        // support chat still opening is cancelled if the user navigates away.
        supportScope.launch {
            openSupportChat(supportRemote, nav, errorBus, supportOpeningState)
        }
    }

    // The top bar is emitted before the null check, so back navigation stays available during
    // loading and after a failed load.
    RaceTheme {
        Column(Modifier.fillMaxSize().background(RaceColors.paper)) {
            RaceTopBar(title = "订单详情", onLeft = { nav.popBackStackSafely() })

            val detail = ui.detail
            if (detail == null) {
                // 加载 / 错误态。
                Box(Modifier.weight(1f).fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Loading takes priority over any error text. When not loading and detail is
                    // still null, the error branch is shown even if ui.error is null, with a fixed
                    // fallback message.
                    if (ui.loading) {
                        CircularProgressIndicator(color = RaceColors.ink)
                    } else {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            RaceLabel(
                                text = ui.error ?: "加载失败",
                                color = RaceColors.mute,
                                style = RaceText.sans(12.5f),
                            )
                            RaceButton(text = "重试", onClick = { vm.load() }, fillWidth = true, style = RaceButtonStyle.Ghost)
                        }
                    }
                }
                // Returning from the RaceTheme lambda skips the whole scroll body, so nothing
                // below ever reads a null detail.
                return@RaceTheme
            }

            val header = orderHeader(detail)
            // weight(1f) bounds the scrolling column to the height left under the top bar, which
            // verticalScroll needs to scroll within.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                // 头部：金额大字。
                Column(
                    Modifier.fillMaxWidth()
                        .lineBottom(RaceDims.heavy, RaceColors.ink)
                        .padding(bottom = RaceDims.heavy)
                        .padding(start = RaceDims.page, top = 18.dp, end = RaceDims.page, bottom = 16.dp),
                ) {
                    RaceLabel(text = header.kicker, color = RaceColors.coral, style = RaceText.mono(11f, 0.16f).copy(fontWeight = FontWeight.Bold))
                    RaceLabel(text = header.big, modifier = Modifier.padding(top = 8.dp), color = RaceColors.ink, style = RaceText.bebas(64f, 0.85f))
                    Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        RaceAlipayIcon(size = 16.dp)
                        RaceLabel(text = header.sub, color = RaceColors.mute, style = RaceText.sans(12.5f))
                    }
                }

                // 时间线区。
                Column(Modifier.padding(start = RaceDims.page, top = 12.dp, end = RaceDims.page, bottom = 4.dp)) {
                    val timeline = orderTimeline(detail)
                    timeline.forEachIndexed { i, item ->
                        TimelineRow(item, last = i == timeline.lastIndex)
                    }
                }

                // 订单信息。
                RaceSecTitle(title = "订单信息", kicker = "ORDER")
                Column(Modifier.padding(horizontal = RaceDims.page)) {
                    RaceKv(key = "活动", value = detail.activityTitle)
                    RaceKv(key = "订单号", value = detail.order.orderId, mono = true)
                    RaceKv(key = "报名费", value = RaceMoney.yuanFixed(detail.order.amountFen))
                    // Succeeded and pending refunds are shown as separate rows, and each row
                    // appears only when its amount is above zero.
                    val refunded = refundSucceededFen(detail)
                    val pendingRefund = refundPendingFen(detail)
                    if (refunded > 0) RaceKv(key = "已退", value = RaceMoney.yuanFixed(refunded))
                    if (pendingRefund > 0) RaceKv(key = "退款中", value = RaceMoney.yuanFixed(pendingRefund))
                    // This difference uses order.refundedFen, not the helper results above. For
                    // example, amountFen 10000 and refundedFen 6000 give 4000 fen shown as settled
                    // to the organiser. With refundedFen 0 the row is hidden, so an unrefunded
                    // order never shows its full fee as non-refundable.
                    val nonRefundable = detail.order.amountFen - detail.order.refundedFen
                    if (detail.order.refundedFen > 0 && nonRefundable > 0) {
                        RaceKv(
                            key = "不退部分",
                            value = "${RaceMoney.yuanFixed(nonRefundable)} · 结算给发起人",
                        )
                    }
                    // A null tradeNo simply omits the row.
                    detail.tradeNo?.let { RaceKv(key = "支付宝交易号", value = it, mono = true) }
                }

                // 报名时的退款规则：按订单快照渲染。
                RaceSecTitle(title = "报名时的退款规则", kicker = "SNAPSHOT")
                Column(Modifier.padding(horizontal = RaceDims.page)) {
                    // The bar and ticks are built from the policy stored on the order, not from
                    // current activity settings. sport only changes the end tick label through
                    // endTickLabel.
                    val scheme = detail.refundPolicy
                    RaceRefundBar(scheme, 30.dp, 16f)
                    RaceRefundTicks(labels = RefundBarModel.ticks(scheme, endTickLabel(sport), false))
                    RaceLabel(
                        text = "按你报名那一刻的规则退款，发起人之后改不了。",
                        modifier = Modifier.padding(top = 9.dp),
                        color = RaceColors.mute,
                        style = RaceText.sans(11f, lh = 1.65f),
                    )
                    RaceButton(
                        text = "联系嗒搭客服",
                        onClick = { contactSupport() },
                        modifier = Modifier.padding(top = 16.dp),
                        style = RaceButtonStyle.Ghost,
                    )
                }

                // 底部留白，避开导航栏。
                androidx.compose.foundation.layout.Spacer(
                    androidx.compose.ui.Modifier.windowInsetsPadding(
                        androidx.compose.foundation.layout.WindowInsets.navigationBars,
                    ).height(50.dp),
                )
            }
        }
    }
}

/** 时间线单行：dot + 标题/副标题，非末行画 1.5dp 连接线。 */
@Composable
private fun TimelineRow(item: TimelineItem, last: Boolean) {
    Row(
        Modifier.fillMaxWidth()
            .then(
                if (last) Modifier
                else Modifier.drawWithContent {
                    // drawContent runs first, so the connector is painted on top of the dot and
                    // text rather than hidden under them.
                    drawContent()
                    // 连接线：从 dot 下方竖直延伸到本行底部以下 9dp，接上下一行。
                    val top = 22.dp.toPx()
                    val bottom = 9.dp.toPx()
                    // The height is size.height + 9dp − 22dp, so the line ends 9dp below this row.
                    // For a 60dp row the rect runs from 22dp to 69dp (47dp tall). Nothing clips
                    // it, so it reaches into the next row and stops 1dp above that row's dot,
                    // which begins 10dp down.
                    drawRect(
                        color = RaceColors.ink,
                        topLeft = Offset(6.dp.toPx(), top),
                        size = Size(1.5f.dp.toPx(), size.height + bottom - top),
                    )
                },
            )
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 3dp top padding plus the row's 7dp vertical padding places the 14dp dot 10dp from
        // the row top. The connector offsets above are measured against this.
        Box(
            Modifier.padding(top = 3.dp, ).size(14.dp)
                .then(
                    when (item.dot) {
                        Dot.INK -> Modifier.background(RaceColors.ink)
                        Dot.CORAL -> Modifier.background(RaceColors.coral)
                        // OFF draws a hollow square, filled with the page colour and outlined in
                        // ink, instead of a solid fill.
                        Dot.OFF -> Modifier
                            .background(RaceColors.paper)
                            .border(RaceDims.stroke, RaceColors.ink)
                    },
                ),
        )
        // With verticalAlignment Top, the title's first line lines up with the dot, and a wrapping
        // subtitle grows the row downward, which lengthens the connector.
        Column {
            RaceLabel(text = item.title, color = RaceColors.ink, style = RaceText.sans(14f, FontWeight.ExtraBold, 1.4f))
            RaceLabel(
                text = item.sub,
                color = RaceColors.mute,
                style = RaceText.mono(10.5f, 0.04f),
            )
        }
    }
}
