/*
 * Renders the bottom sheet for cancelling a paid signup to an activity, backed by a Koin view
 * model keyed per activity id. On entry it resets the view model, starts a load and collects its
 * UI state. Until a quote exists it shows a loading or error line with an optional retry button.
 * Once a quote arrives it shows the time to start, the refund policy bar, the refund amount with
 * its status and reason lines (aligned through BaselineStack), extra rows and the confirm bar.
 * Confirming goes through model.confirm, and a non-null doneRefundFen in the state is passed back
 * through onDone.
 */
package com.rensavan.feature.activity.paid.cancel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.rensavan.feature.activity.detail.endTickLabel
import com.rensavan.feature.activity.paid.RaceDates
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.paid.RefundBarModel
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceHereMarker
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceRefundBar
import com.rensavan.feature.activity.race.RaceRefundTicks
import com.rensavan.feature.activity.race.RaceRow
import com.rensavan.feature.activity.race.RaceRowText
import com.rensavan.feature.activity.race.RaceSheet
import com.rensavan.feature.activity.race.RaceSheetHeader
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.hereFraction
import com.rensavan.feature.activity.race.lineTop

import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 取消报名 —— bottom sheet。三块：报名速读 / 退款规则 / 退款快照，底栏双按钮。
 * 数据走 [CancelSignupViewModel]；每次打开先 reset 回初始。
 */
@Suppress("TooManyFunctions")
@Composable
fun CancelSignupSheet(
    activityId: String,
    sport: String,
    onDismiss: () -> Unit,
    onDone: (refundFen: Int) -> Unit,
    model: CancelSignupViewModel =
        koinViewModel(
            key = "cancel-$activityId",
            parameters = { parametersOf(activityId) },
        ),
) {
    // VM 按 key 缓存，同一条活动重开时 UiState 不会自己回到初始，所以每次（重新）打开先 reset
    remember(model) { model.reset() }
    // Every later branch reads this snapshot, so the sheet recomposes whenever the view model
    // publishes a new UI state.
    val ui by model.ui.collectAsState()
    // Keyed on Unit, so it loads once per entry into composition rather than on every
    // recomposition. Because reset runs during composition, before effects start, the load always
    // begins from the reset state.
    LaunchedEffect(Unit) { model.load() }
    // Re-runs only when doneRefundFen changes, so onDone fires once per distinct non-null value. A
    // null value calls nothing.
    LaunchedEffect(ui.doneRefundFen) { ui.doneRefundFen?.let(onDone) }

    RaceTheme {
        RaceSheet(onDismiss = onDismiss) {
        RaceSheetHeader(
            title = "取消报名",
            onClose = onDismiss,
        )

        // A null quote means there is nothing to price yet, either still loading or failed.
        val q = ui.quote
        when {
            q == null -> {
                // 加载态 / 失败态
                RaceLabel(
                    text = ui.error ?: "加载中…",
                    style = RaceText.sans(size = 12.5f),
                    color = RaceColors.mute,
                    modifier = Modifier.padding(top = 6.dp),
                )
                // The label above prefers the error text over the loading text. This check keeps
                // the retry button hidden while a load is running and when there is no error.
                if (!ui.loading && ui.error != null) {
                    RaceButton(
                        text = "重试",
                        onClick = { model.load() },
                        modifier = Modifier.padding(top = 16.dp),
                        style = RaceButtonStyle.Ghost,
                    )
                }
            }
            else -> {
                // 1. 报名速读：当前时刻 + 距开始
                RaceLabel(
                    text =
                        "现在 " + RaceDates.mdhm(ui.nowMs) + " · " +
                            if (q.hoursBefore > 0) {
                                "距开始 ${durationLabel(q.hoursBefore)}"
                            } else {
                                "已开始"
                            },
                    style = RaceText.mono(size = 10.5f, letterEm = 0.06f),
                    color = RaceColors.mute,
                    modifier = Modifier.padding(top = 6.dp),
                )

                // 2. 退款规则：进度条 + 刻度；按规则退款时标出当前所处档位
                val hereFen =
                    (q.reason == "POLICY").let { yes ->
                        if (yes) q.tierIndex ?: q.refundPolicy.tiers.size else null
                    }
                // The marker only exists under POLICY refunds. When tierIndex is null, the index
                // falls back to tiers.size, one past the last tier, so three tiers give 3.
                hereFen?.let {
                    RaceHereMarker(fraction = hereFraction(q.refundPolicy, it))
                }
                // Without a marker the bar gets 12dp of top padding, which keeps its position
                // roughly stable either way. The same index highlights the matching tier.
                RaceRefundBar(
                    policy = q.refundPolicy,
                    highlightIndex = hereFen,
                    modifier = Modifier.padding(top = if (hereFen == null) 12.dp else 0.dp),
                )
                // The end tick's label depends on the sport, through endTickLabel.
                RaceRefundTicks(
                    RefundBarModel.ticks(q.refundPolicy, endTickLabel(sport), false),
                )

                // 3. 退款快照：大号金额 + 状态 / 原因说明
                Row(
                    modifier =
                        Modifier
                            .padding(top = 18.dp)
                            .fillMaxWidth()
                            .lineTop(RaceDims.stroke, RaceColors.ink)
                            .padding(top = RaceDims.stroke)
                            .padding(top = 14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // The amount is held in fen and shown in yuan. alignByBaseline lines its
                    // baseline up with the first line of the stack beside it.
                    RaceLabel(
                        text = RaceMoney.yuanFixed(q.amountFen),
                        style = RaceText.bebas(66f, lh = 0.85f),
                        color = RaceColors.ink,
                        modifier = Modifier.alignByBaseline(),
                    )
                    // 状态 + 原因两行一组，按首行 baseline 与大号金额对齐
                    BaselineStack(Modifier.alignByBaseline()) {
                        // Any amount of zero or less counts as no refund.
                        RaceLabel(
                            text = if (q.amountFen > 0) "可以退回" else "不退款",
                            style = RaceText.sans(size = 14f, weight = FontWeight.Bold),
                            color = RaceColors.ink,
                        )
                        // POLICY and any unknown reason fall through to the formula. For example,
                        // paidFen 5000 and pct 80 show the paid amount in yuan followed by × 80%.
                        RaceLabel(
                            text =
                                when (q.reason) {
                                    "TOO_LATE" -> "已过可取消时间"
                                    "MAJOR_CHANGE" -> "时间地点有变，全额退"
                                    "PENDING_REVIEW" -> "审核中取消，全额退"
                                    else -> "报名费 ${RaceMoney.yuanFixed(q.paidFen)} × ${q.pct}%"
                                },
                            style = RaceText.sans(size = 12.5f),
                            color = RaceColors.mute,
                        )
                    }
                }
                // This is the part of the remaining amount that is not returned. For example,
                // remainingFen 5000 and amountFen 4000 give 1000 fen. A full refund gives 0 and
                // hides the row.
                val forfeitFen = q.remainingFen - q.amountFen
                if (forfeitFen > 0) {
                    RaceRow(key = "不退部分") {
                        RaceRowText(
                            text = RaceMoney.yuanFixed(forfeitFen) + " · 按规则归发起人",
                        )
                    }
                }
                RaceRow(
                    key = "退回到",
                    value = { RaceRowText(text = "微信支付") },
                )
                // As the last row it turns its divider off.
                RaceRow(
                    key = "名额",
                    divider = false,
                    value = { RaceRowText(text = "在项目页前排递补") },
                )

                // 后端返回的错误文案
                val cancelReason = ui.error
                // This is the same error field used in the loading state. Here it shows a failure
                // after the quote has loaded, in the danger colour.
                if (cancelReason != null) {
                    RaceLabel(
                        text = cancelReason,
                        style = RaceText.sans(size = 12f, weight = FontWeight.Bold),
                        color = RaceColors.danger,
                    )
                }

                // 底栏：再想想 / 确认取消；有退款时主按钮带上退款金额
                val confirmLabel = if (q.amountFen > 0) "确认取消，退 ${RaceMoney.yuanFixed(q.amountFen)}" else "确认取消"
                // The weights 1 : 1.5 give the confirm button 60% of the width left after the 8dp
                // gap.
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Dismissing is blocked while a cancellation is being submitted.
                    RaceButton(
                        text = "再想想",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                        style = RaceButtonStyle.Ghost,
                        enabled = !ui.submitting,
                    )
                    // Whether the button is enabled depends only on q.cancellable. The loading
                    // spinner follows ui.submitting.
                    RaceButton(
                        text = confirmLabel,
                        onClick = model::confirm,
                        modifier = Modifier.weight(1.5f),
                        style = RaceButtonStyle.Ink,
                        textSize = 15f,
                        enabled = q.cancellable,
                        loading = ui.submitting,
                    )
                }
            }
        }
    }
    }
}

// 子项纵向叠放，整组对外只暴露第一个子项的 FirstBaseline
@Composable
private fun BaselineStack(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) = Layout(content, modifier) { measurables, constraints ->
    val childC = constraints.copy(minWidth = 0, minHeight = 0)
    // Zeroing the minimums lets each child take its own natural size, up to the parent's maximums.
    val placeables = measurables.map { it.measure(childC) }
    // The width is that of the widest child, or 0 when there are no children.
    val w = placeables.maxOfOrNull { it.width } ?: 0
    // Children stack with no gap, so heights of 20 and 16 give 36.
    val h = placeables.sumOf { it.height }
    // With no children the value is 0. Otherwise it is the first child's own FirstBaseline value.
    val firstBaseline = placeables.firstOrNull()?.get(FirstBaseline) ?: 0
    // Exporting only the first child's baseline is what lets the Row align the status line with
    // the large amount.
    layout(w, h, mapOf(FirstBaseline to firstBaseline)) {
        var y = 0
        for (p in placeables) {
            // Every child starts at the start edge, and placeRelative mirrors it under
            // right-to-left layout.
            p.placeRelative(0, y)
            y += p.height
        }
    }
}
