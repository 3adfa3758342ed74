/*
 * Drives the pay step of a venue order. It loads the order into the booking view model, looks up
 * the cached prepay params for the transaction, and shows the amount, time range, refund rule and
 * one pay action. Which action appears depends on whether an orderStr is cached for paymentTxnId
 * and whether the Alipay launcher reports support. That gives an Alipay button, a not-supported
 * note, or the simulate button. When the state reports paid, the screen resets the view model and
 * navigates to the orders list. Back also resets it before popping.
 */
package com.rensavan.feature.venue.booking.order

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.payment.alipay.AlipayPayLauncher
import com.rensavan.feature.payment.alipay.PrepayParamsStore
import com.rensavan.feature.venue.booking.venueSlotTimeRange
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

/**
 * 场馆订单支付页（可换真实支付渠道）。
 *
 * - 有支付宝 orderStr 且设备支持 → 支付宝支付；否则点「模拟支付成功」模拟支付
 * - 显示本场馆的退款规则（开场前 [refundFullHours] 小时全额退，之后退 [refundPartialPct]%）
 * - 支付成功 → 跳转我的预订
 */
@Composable
fun VenueMockPayScreen(
    nav: NavController,
    orderId: String,
    paymentTxnId: String,
    refundFullHours: Int,
    refundPartialPct: Int,
    model: VenueBookingViewModel = koinViewModel(),
) {
    val ui by model.ui.collectAsState()
    // Keyed on orderId, so the order loads once per order shown, not on every recomposition.
    LaunchedEffect(orderId) { model.loadOrder(orderId) }
    // Only a true paid acts; reset clears it before leaving.
    LaunchedEffect(ui.paid) {
        if (ui.paid) {
            model.reset()
            // 支付成功 → 进我的预订（清掉支付页，返回落在场馆详情）
            nav.navigate("venue-orders") {
                // popUpTo is given the route pattern with {venueId}, which is how
                // navigation-compose matches a destination registered under that pattern.
                popUpTo("venues/detail/{venueId}") { inclusive = false }
            }
        }
    }

    // This is null until loadOrder has filled currentOrder, so the order card reads it through
    // ?.let and a fallback.
    val order = ui.currentOrder
    // orderStr 按 paymentTxnId 缓存在 PrepayParamsStore；null 走模拟支付。
    val prepayStore = koinInject<PrepayParamsStore>()
    // Keyed on paymentTxnId, so the store is read once per transaction. A missing entry and a
    // missing orderStr key both give null, which means the mock path.
    val alipayOrderStr = remember(paymentTxnId) { prepayStore.get(paymentTxnId)?.get("orderStr") }
    val alipayLauncher = koinInject<AlipayPayLauncher>()

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "确认支付",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { model.reset(); popBackStackSafely(nav) },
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
                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                    Text("订单详情", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                    // Shows a dash until the order has loaded.
                    Text(
                        order?.let { formatFenYuan(it.amountFen) } ?: "—",
                        style = SbTypeGenerated.titleMd,
                        color = SbColors.Brand.primary,
                    )
                    // The time-range line is left out entirely until the order loads.
                    order?.let { o ->
                        Text(
                            venueSlotTimeRange(o.startAtMillis, o.endAtMillis),
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink2,
                        )
                    }
                    // takeLast(8) shows at most the last eight characters; a shorter id is shown
                    // whole.
                    Text("订单：${orderId.takeLast(8)}", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
                }
            }
            SbCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    Text("退款规则", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                    // Both numbers come from the screen's parameters, not the loaded order. For
                    // example, 24 and 50 read 开场前24小时可全额退 · 之后退50%.
                    Text(
                        "开场前${refundFullHours}小时可全额退 · 之后退$refundPartialPct%",
                        style = SbTypeGenerated.bodyMd,
                        color = SbColors.Neutral.ink2,
                    )
                }
            }
            SbCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    // This card follows only whether an orderStr exists, not device support. The
                    // unsupported case gets its own note beside the pay action.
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
                            "真实支付渠道待接入。点击下方按钮发起模拟支付，支付结果以服务端确认为准。",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink2,
                        )
                    }
                }
            }

            // The error is shown exactly as the view model set it, in the danger colour.
            ui.error?.let {
                Text(it, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.danger, modifier = Modifier.fillMaxWidth())
            }

            Spacer(Modifier.height(SbSpacingGenerated.md))
            // An orderStr on an unsupported device shows no button, so an order with real prepay
            // params is never sent down the mock path.
            if (alipayOrderStr != null && alipayLauncher.supported) {
                // Disabled while paying and once paid, so no second payment can start between
                // success and the navigation effect.
                SbButton(
                    text = if (ui.paying) "处理中…" else "支付宝支付",
                    onClick = { model.payWithAlipay(orderId, paymentTxnId, alipayOrderStr) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !ui.paying && !ui.paid,
                    loading = ui.paying,
                )
            } else if (alipayOrderStr != null) {
                Text(
                    "当前设备暂不支持支付宝支付，订单已保留，可稍后在支持的设备上完成支付。",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // The mock path passes orderId and paymentTxnId but no orderStr. The same paying
                // and paid guard applies.
                SbButton(
                    text = if (ui.paying) "处理中…" else "模拟支付成功",
                    onClick = { model.simulatePay(orderId, paymentTxnId) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !ui.paying && !ui.paid,
                    loading = ui.paying,
                )
            }
        }
    }
}
