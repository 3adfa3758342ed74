/*
 * Shows a confirmation modal for cancelling an activity, with a refund ledger, a row of reason
 * chips and two action buttons. `CancelActivityModal` gets a `CancelActivityViewModel` keyed by
 * activity id, resets it, starts `load()`, and draws everything from the collected `ui` state.
 * Retry, reason taps and confirm all call back into the model. The modal calls `onDone` once
 * `ui.done` becomes true. `MoneyLine` lays out each ledger row, and both ways of dismissing are
 * ignored while a submit is running.
 */
package com.rensavan.feature.activity.paid.cancelactivity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.paid.RaceMoney
import com.rensavan.feature.activity.race.RaceButton
import com.rensavan.feature.activity.race.RaceButtonStyle
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceDims
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceModalOverlay
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.activity.race.lineBottom
import com.rensavan.feature.activity.race.lineTop
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * 取消活动确认弹窗 —— 退款账本 + 取消理由，走 [RaceModalOverlay]。
 *
 * ViewModel 用 Koin `parametersOf` 注入 activityId/feeFen，
 * `key = "cancel-act-$id"` 进 ViewModelStore，每个活动独立实例。用 [remember] 在每次
 * 进入组合时做一次 [CancelActivityViewModel.reset]，清掉上一轮留下的状态。
 */
@Composable
fun CancelActivityModal(
    activityId: String,
    feeFen: Int,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
    model: CancelActivityViewModel = koinViewModel(key = "cancel-act-$activityId") {
        // Koin passes activityId then feeFen to the view model. The store key holds only the id,
        // so a later call with the same id but a different fee reuses the instance built with the
        // first fee.
        parametersOf(activityId, feeFen)
    },
) {
    // Keyed on `model`, so switching to another activity's instance resets that instance too.
    // Plain recompositions do not repeat the reset.
    remember(model) { model.reset() }
    val ui by model.ui.collectAsState()

    // 打开时加载一次退款报价。
    LaunchedEffect(Unit) { model.load() }
    // 取消完成后回调 onDone。
    LaunchedEffect(ui.done) {
        // The effect restarts whenever `ui.done` changes, so `onDone` fires on each switch to true
        // and never on a switch back to false.
        if (ui.done) onDone()
    }
    // The scrim tap and the "再想想" button share this lambda. Both are therefore ignored while
    // `ui.submitting` is true.
    val dismiss: () -> Unit = { if (!ui.submitting) onDismiss() }

    RaceTheme {
        RaceModalOverlay(onDismiss = dismiss) {
            RaceLabel(
                "取消这个活动？",
                color = RaceColors.ink,
                style = RaceText.heavy(22f, letterEm = -0.01f),
            )

            // 退款说明（付费活动才提示退款，退款部分加粗）。
            RaceLabel(
                text = buildAnnotatedString {
                    // When feeFen is 0, only the final sentence is built, so a free activity shows
                    // just the cannot-undo and notification notice.
                    if (feeFen > 0) {
                        append("已付款的人会")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("全额退款") }
                        append("，原路回到支付宝。")
                    }
                    append("取消后不能恢复，所有人会收到通知。")
                },
                modifier = Modifier.padding(top = 8.dp),
                color = RaceColors.body,
                style = RaceText.sans(size = 13.5f, lh = 1.7f),
            )

            // 退款账本
            ui.quote?.let { quote ->
                Column(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .lineTop(RaceDims.stroke, RaceColors.ink)
                        .lineBottom(RaceDims.stroke, RaceColors.ink)
                        .padding(vertical = RaceDims.stroke),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This row skips its own top line because the Column above already draws an
                    // ink line there. Every later row draws a line to separate itself from the row
                    // before.
                    MoneyLine(
                        "${quote.fullRefundCount} 人全额退款",
                        RaceMoney.yuanFixed(quote.fullRefundFen),
                        highlight = false,
                        showTopLine = false,
                    )
                    // With topUpCount of 0, the ledger has two rows: full refunds and the total.
                    if (quote.topUpCount > 0) {
                        MoneyLine(
                            "之前取消的 ${quote.topUpCount} 人补退",
                            RaceMoney.yuanFixed(quote.topUpFen),
                            highlight = false,
                        )
                    }
                    // The total is shown as `quote.totalFen` from the model and is not added up
                    // from the rows above.
                    MoneyLine("合计退款", RaceMoney.yuanFixed(quote.totalFen), highlight = true)
                }
            }

            // For a free activity, no loading text appears, but `ui.loading` still disables the
            // confirm button below.
            if (feeFen > 0 && ui.loading) {
                RaceLabel("正在计算退款金额…", Modifier.padding(top = 12.dp), color = RaceColors.mute, style = RaceText.sans(12.5f))
            }
            // Retry calls `load()` again. Until that succeeds, `loadFailed` keeps the confirm
            // button disabled.
            if (ui.loadFailed) {
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RaceLabel("加载失败，请重试", color = RaceColors.mute, style = RaceText.sans(12.5f))
                    RaceButton("重试", onClick = { model.load() }, style = RaceButtonStyle.Ghost, compact = true)
                }
            }

            // 取消理由
            FlowRow(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A chip is highlighted when it equals `ui.reason`. An unset or non-matching
                // reason leaves every chip unselected.
                CANCEL_REASONS.forEach { reason ->
                    val selected = reason == ui.reason
                    val bg = if (selected) RaceColors.ink else RaceColors.paper
                    val fg = if (selected) RaceColors.white else RaceColors.ink
                    // The stroke-width padding comes after the border so the label stays inside
                    // the outline. `clickable` sits before the padding, so taps register across
                    // the whole chip.
                    Box(
                        modifier = Modifier
                            .height(30.dp)
                            .background(bg)
                            .border(RaceDims.stroke, RaceColors.ink)
                            .clickable { model.setReason(reason) }
                            .padding(RaceDims.stroke)
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // 选中时 ink 底白字。
                        RaceLabel(reason, color = fg, style = RaceText.sans(12.5f, FontWeight.Bold))
                    }
                }
            }

            // Any message the model puts in `ui.error` appears here in bold danger text above the
            // buttons.
            ui.error?.let {
                RaceLabel(it, Modifier.padding(top = 8.dp), color = RaceColors.danger, style = RaceText.sans(12f, FontWeight.Bold))
            }

            // 底部按钮 —— 再想想（ghost）+ 取消并退款/确认取消（ink）。
            Row(
                modifier = Modifier.padding(top = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                RaceButton(
                    "再想想",
                    onClick = dismiss,
                    modifier = Modifier.weight(1f),
                    style = RaceButtonStyle.Ghost,
                    enabled = !ui.submitting,
                )
                // Enabling depends only on the quote state, not on whether a reason is chosen. Any
                // rule about reasons is left to `model.confirm()`. During a submit,
                // `ui.submitting` is passed as `loading`.
                RaceButton(
                    text = if (feeFen > 0) "取消并退款" else "确认取消",
                    onClick = { model.confirm() },
                    modifier = Modifier.weight(1.5f),
                    style = RaceButtonStyle.Ink,
                    enabled = !ui.loading && !ui.loadFailed,
                    loading = ui.submitting,
                )
            }
        }
    }
}

/**
 * 退款账本单行。标签与金额按基线对齐，金额用 [RaceText.bebas]，
 * highlight 时金额为 coral 色。
 */
@Composable
private fun MoneyLine(label: String, value: String, highlight: Boolean, showTopLine: Boolean = true) {
    // With showTopLine, the row draws a default top line and adds hairline padding so the text
    // starts below it. The 7 dp of vertical padding applies in both cases.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (showTopLine) Modifier.lineTop().padding(top = RaceDims.hairline) else Modifier)
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // `alignByBaseline` on both labels overrides the Row's Top alignment, so the 13-size label
        // and the 24-size amount share one baseline.
        RaceLabel(label, Modifier.alignByBaseline(), color = RaceColors.ink, style = RaceText.sans(13f))
        RaceLabel(
            value,
            Modifier.alignByBaseline(),
            color = if (highlight) RaceColors.coral else RaceColors.ink,
            style = RaceText.bebas(24f, letterEm = 1.5f / 24f),
        )
    }
}
