/*
 * Shows the payment confirmation step for one booking order and finishes it with either Alipay or
 * a simulated payment. The order is loaded by orderId into the view model's shared ui state, which
 * drives the amount, time slot, error message and button states. The payment path depends on two
 * things: whether PrepayParamsStore holds an "orderStr" for paymentTxnId, and whether the Alipay
 * launcher reports support. Once ui.paid turns true, an effect resets the model and moves to the
 * orders list.
 */
package com.rensavan.feature.coach.booking.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.booking.schedule.formatSlotTimeRange
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * 模拟支付页（可换真实支付渠道）。
 *
 * - 有支付宝 orderStr 且设备支持 → 支付宝支付；否则点「模拟支付成功」模拟支付
 * - 支付成功 → 跳转我的订单
 */
@Composable
fun MockPayScreen(
    navController: NavController,
    orderId: String,
    paymentTxnId: String,
    model: BookingOrderViewModel = koinViewModel(),
) {
    // Every new ui value recomposes the screen, so the button labels and enabled flags follow
    // paying and paid as they change.
    val ui by model.ui.collectAsState()
    // Keyed on orderId, so the load runs once per order id and not on every recomposition.
    LaunchedEffect(orderId) { model.loadOrder(orderId) }
    // This effect also runs on first composition, while paid is still false, so the if check is
    // needed to avoid navigating straight away.
    LaunchedEffect(ui.paid) {
        if (ui.paid) {
            // Both ways out of this screen call reset first: payment success here, and the back
            // arrow in the top bar.
            model.reset()
            // 支付成功 → 进我的订单列表（清掉支付页）
            navController.navigate("coaches/orders") {
                // Removes every entry above coaches/list, including this pay screen, and keeps
                // coaches/list itself, so back from the orders list goes to the coach list.
                popUpTo("coaches/list") { inclusive = false }
            }
        }
    }

    val order = ui.currentOrder
    // 若有支付宝 orderStr → 真实支付宝支付；否则降级模拟。
    // orderStr 按 paymentTxnId 缓存在 PrepayParamsStore。
    val prepayStore = koinInject<PrepayParamsStore>()
    // Keyed on paymentTxnId, so the store is read once per transaction id. The result is null when
    // there is no entry or the entry has no "orderStr", and either case leads to the simulated
    // path.
    val alipayOrderStr = remember(paymentTxnId) { prepayStore.get(paymentTxnId)?.get("orderStr") }
    val alipayLauncher = koinInject<AlipayPayLauncher>()

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "确认支付",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { model.reset(); popBackStackSafely(navController) },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            SbCard(Modifier.fillMaxWidth()) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    Text("订单详情", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                    // Shows "—" until the order is loaded; after that the fen amount is divided by
                    // 100 for display.
                    val amountText = order?.let { "¥" + it.amountFen / 100 } ?: "—"
                    Text(amountText, style = SbTypeGenerated.titleMd, color = SbColors.Brand.primary)
                    // The time range row appears only after the order has loaded.
                    order?.let { o ->
                        Text(
                            formatSlotTimeRange(o.startAtMillis, o.endAtMillis),
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink2,
                        )
                    }
                    // Shows only the last 8 characters of the id; an id shorter than 8 characters
                    // is shown in full.
                    Text(
                        "订单：${orderId.takeLast(8)}",
                        style = SbTypeGenerated.labelSm,
                        color = SbColors.Neutral.ink3,
                    )
                }
            }
            SbCard(Modifier.fillMaxWidth()) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                ) {
                    // This text depends only on whether orderStr exists, not on device support. An
                    // unsupported device therefore sees the Alipay description here and the notice
                    // below.
                    if (alipayOrderStr != null) {
                        Text("支付宝支付", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                        Text(
                            "将拉起支付宝完成支付，支付结果以服务端确认为准。",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink2,
                        )
                    } else {
                        Text("模拟支付（测试桩）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                        Text(
                            "真实支付渠道待接入。点击下方按钮即视为支付成功。",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink2,
                        )
                    }
                }
            }

            // Any non-null message from the model appears here in the danger colour.
            ui.message?.let {
                Text(
                    it,
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Semantic.danger,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(SbSpacingGenerated.md))
            // There are three outcomes: orderStr on a supported device gives the Alipay button;
            // orderStr on an unsupported device gives only a notice; no orderStr gives the
            // simulated button.
            if (alipayOrderStr != null && alipayLauncher.supported) {
                // The button is disabled while paying, and also once paid, so it can't be pressed
                // again before the navigation effect runs.
                SbButton(
                    text = if (ui.paying) "处理中…" else "支付宝支付",
                    onClick = { model.payWithAlipay(orderId, paymentTxnId, alipayOrderStr) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                    enabled = !ui.paying && !ui.paid,
                    loading = ui.paying,
                )
            } else if (alipayOrderStr != null) {
                // 拿到了 orderStr 但设备不支持拉起支付宝 → 只提示，不降级为模拟支付。
                Text(
                    "当前设备暂不支持支付宝支付，订单已保留，可稍后在支持的设备上完成支付。",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Passes both ids to the model; the Alipay button above also sends the cached
                // orderStr.
                SbButton(
                    text = if (ui.paying) "处理中…" else "模拟支付成功",
                    onClick = { model.simulatePay(orderId, paymentTxnId) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.CenterHorizontally),
                    enabled = !ui.paying && !ui.paid,
                    loading = ui.paying,
                )
            }
        }
    }
}
