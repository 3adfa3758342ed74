/*
 * Shows the signed-in user's venue bookings. MyVenueOrdersScreen shows a coming-soon page when the
 * view model's state has featureOff set; otherwise it wraps VenueOrdersBody in a scaffold with a
 * back button. The body collects the same ui state, calls load on entry, and picks one of four
 * views: spinner, full-screen error, empty state, or a list of VenueOrderRow cards. Each card
 * works out from the current clock whether the order can be cancelled and how much refund to
 * estimate. Cancelling always passes through a confirmation dialog before the view model's cancel
 * is called with the order id.
 */
package com.rensavan.feature.venue.booking.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import kotlinx.datetime.Clock
import org.koin.compose.viewmodel.koinViewModel

/** 订单金额按分存储，格式化为「¥128」「¥128.50」。 */
fun formatFenYuan(fen: Int): String {
    // Integer division and remainder split the fen amount into yuan and cents. For example, 12850
    // gives yuan 128 and cent 50.
    val yuan = fen / 100
    val cent = fen % 100
    // A zero remainder drops the decimals, so 12800 shows as "¥128". Otherwise the cents are
    // padded to two digits, so 12805 shows as "¥128.05" and not "¥128.5".
    return if (cent == 0) "¥$yuan" else "¥$yuan.${cent.toString().padStart(2, '0')}"
}

/** 场馆订单金额展示。 */
fun venueOrderAmountLabel(amountFen: Int): String = formatFenYuan(amountFen)

/** 场馆订单状态中文展示；未知状态原样返回。 */
fun venueOrderStatusLabel(status: String): String = when (status) {
    "PAID" -> "已预订"
    "REFUNDED" -> "已退款"
    "SETTLED", "COMPLETED" -> "已完成"
    "CANCELLED" -> "已取消"
    "CREATED" -> "待支付"
    else -> status
}

/** 我的预订。 */
@Composable
fun MyVenueOrdersScreen(
    navController: NavController,
    vm: MyVenueOrdersViewModel = koinViewModel(),
) {
    // Collecting the view model's ui state here makes the screen recompose whenever that state
    // changes.
    val ui by vm.ui.collectAsState()
    // Returning early means that while the flag is off, neither the scaffold nor the body is
    // composed, so load is never triggered.
    if (ui.featureOff) {
        ComingSoonScreen("场馆预订即将开放", "线下场馆一键预订，运动更方便。")
        return
    }
    // The scaffold's inner padding is passed to the body so that list and placeholder content
    // start below the top bar.
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的预订",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { popBackStackSafely(navController) },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        VenueOrdersBody(navController, vm, pad)
}
}

/**
 * 「我的预订」正文，供 [MyVenueOrdersScreen] 使用。
 * 进入时通过 LoadOnEnterEffect 触发 load。
 */
@Composable
fun VenueOrdersBody(
    navController: NavController,
    vm: MyVenueOrdersViewModel,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // The body collects the state itself, so it can also be hosted elsewhere with a different
    // contentPadding.
    val ui by vm.ui.collectAsState()
    // Load runs through LoadOnEnterEffect rather than on every recomposition. The retry button
    // below calls load again by hand.
    LoadOnEnterEffect {
        vm.load()
    }
    when {
        // The order of the branches matters. The spinner replaces the screen only while no orders
        // are held yet, so a refresh over an existing list keeps the list on screen.
        ui.loading && ui.orders.isEmpty() -> Box(
            Modifier.fillMaxSize().padding(contentPadding),
            contentAlignment = Alignment.Center,
        ) { CircularProgressIndicator(Modifier.size(36.dp), color = SbColors.Brand.primary, strokeWidth = 3.dp) }

        // A full-screen error appears only when nothing was loaded. If orders are already present,
        // the same error shows as a banner at the top of the list instead.
        ui.error != null && ui.orders.isEmpty() -> Box(
            Modifier.fillMaxSize().padding(contentPadding),
            contentAlignment = Alignment.Center,
        ) {
            // The error text becomes the body of the empty state, and the action retries by
            // calling load again.
            SbEmptyState(
                title = "加载失败",
                body = ui.error,
                actionLabel = "重试",
                onAction = { vm.load() },
            )
        }

        // This branch is reached only when the list is empty and there is neither loading nor an
        // error.
        ui.orders.isEmpty() -> Box(
            Modifier.fillMaxSize().padding(contentPadding),
            contentAlignment = Alignment.Center,
        ) { SbEmptyState(title = "暂无预订记录", body = "去场馆列表预订一个时段吧。") }

        else -> LazyColumn(
            modifier = Modifier.fillMaxSize().padding(contentPadding),
            contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // 刷新错误横幅（保留已加载列表）
            if (ui.error != null) {
                // The error is read again inside the item lambda, so the elvis fallback keeps the
                // argument a non-null String.
                item { Text(ui.error ?: "", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3) }
            }
            // Keying each row by order id keeps its remembered expanded and dialog state attached
            // to the same order when the list changes. The cancelling flag is one value shared by
            // every row, so all cancel buttons are disabled while any cancel is in flight.
            items(ui.orders, key = { it.id }) { o ->
                VenueOrderRow(
                    dto = o,
                    cancelling = ui.cancelling,
                    onCancel = { vm.cancel(o.id) },
                )
            }
            // A trailing spacer leaves extra room below the last card.
            item { Spacer(Modifier.height(SbSpacingGenerated.xl)) }
        }
    }
}

/**
 * The card shows a collapsed summary, the venue and amount, an expandable list of items, a status
 * badge, a QR code for PAID orders, and a guarded cancel action.
 */
@Composable
internal fun VenueOrderRow(
    dto: VenueOrderDto,
    cancelling: Boolean,
    onCancel: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This shape clips the card so the surface background follows the rounded corners.
    val shapes = RoundedCornerShape(SbRadiusGenerated.md)
    // 仅 PAID 且仍在可取消窗口内的订单显示取消按钮与退款预估。
    val nowMs = Clock.System.now().toEpochMilliseconds()
    // nowMs is read during composition. Eligibility is therefore only checked again when the row
    // recomposes; it does not update on a timer.
    val canCancel = dto.status == "PAID" && canCancelBeforeStart(dto.startAtMillis, nowMs)
    // 二次确认弹窗开关。点「取消预订」→ 弹窗「取消后预计退款 ¥x（实际以服务端审核为准）」→ 确认才真取消。
    var confirmCancel by remember { mutableStateOf(false) }

    // 默认折叠，用户点「展开明细 ▼」切换；expanded=false 隐藏逐项明细，只显示简洁摘要行。
    var expanded by remember { mutableStateOf(false) }

    // All of the summary and expand logic below depends on whether the order has any items.
    val items = dto.items
    val hasItems = items.isNotEmpty()

    // 折叠摘要文字：有 items 时取最早 item 的时段 + 条数；否则用 dto 自身时段。
    val earliestItem = items.minByOrNull { it.startAtMillis }
    // The earliest item is found by start time, whatever order the list is in. For example, with
    // items starting at 10:00 and 08:00, the 08:00 item's range is shown. Without items, the
    // order's own range is used.
    val summaryTimeRange = if (earliestItem != null) {
        itemTimeRange(earliestItem.startAtMillis, earliestItem.endAtMillis)
    } else {
        itemTimeRange(dto.startAtMillis, dto.endAtMillis)
    }
    // The count is the full number of items, not just those in the displayed range.
    val summaryCount = items.size

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shapes)
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // ---- 折叠摘要行：N 个时段 · 最早时段范围 · 明细摘要 ----
        if (hasItems) {
            // The text has the form "N 个时段 · range · summary". For example, three items give "3
            // 个时段 · …".
            Text(
                "$summaryCount 个时段 · $summaryTimeRange · ${orderItemsSummary(items)}",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink,
            )
        } else {
            // An order with no items shows only its own time range, with no count and no toggle.
            Text(
                summaryTimeRange,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink,
            )
        }
        // 场馆描述 + 金额行（始终可见）
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the last four characters of venueId are shown. takeLast returns the whole id if
            // it is shorter than four.
            Text(
                "场馆 …${dto.venueId.takeLast(4)}",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink2,
            )
            // The total amount goes through formatFenYuan, so cents are kept.
            Text(
                venueOrderAmountLabel(dto.amountFen),
                style = SbTypeGenerated.titleMd,
                color = SbColors.Brand.primary,
            )
        }

        // ---- 「展开明细 ▼」/「收起明细 ▲」折叠按钮（仅有 items 的订单显示）----
        if (hasItems) {
            // Tapping flips expanded. The value lives in this row's remember, so each card expands
            // on its own.
            Text(
                if (expanded) "收起明细 ▲" else "展开明细 ▼",
                style = SbTypeGenerated.labelSm,
                color = SbColors.Brand.primary,
                modifier = Modifier
                    .padding(top = SbSpacingGenerated.xs)
                    .clickable { expanded = !expanded },
            )
            // ---- 逐项明细（expanded=true 时展示）----
            if (expanded) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = SbSpacingGenerated.sm, top = SbSpacingGenerated.xs),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each item shows its court name, its time range and its price. The price is
                    // whole yuan only, from integer division by 100, so 2550 fen shows as "¥25".
                    items.forEach { dtoItem ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // 场地 + 时段
                            Column {
                                Text(
                                    dtoItem.courtName,
                                    style = SbTypeGenerated.labelMd,
                                    color = SbColors.Neutral.ink2,
                                )
                                Text(
                                    itemTimeRange(dtoItem.startAtMillis, dtoItem.endAtMillis),
                                    style = SbTypeGenerated.labelSm,
                                    color = SbColors.Neutral.ink3,
                                )
                            }
                            // 单项价格
                            Text(
                                "¥${dtoItem.priceFen / 100}",
                                style = SbTypeGenerated.labelMd,
                                color = SbColors.Brand.primary,
                            )
                        }
                    }
                }
            }
        }
        // 状态徽标。
        // REFUNDED 且 refundAmountFen 非空时，文案改为「已退 ¥X」。
        val statusText = if (dto.status == "REFUNDED" && dto.refundAmountFen != null) {
            "已退 ${formatFenYuan(dto.refundAmountFen)}"
        } else {
            // A REFUNDED order without a refundAmountFen falls through to the generic "已退款" label.
            venueOrderStatusLabel(dto.status)
        }
        // CANCELLED gets no case of its own, so it shares ink3 with unknown statuses and with
        // completed orders.
        val statusColor = when (dto.status) {
            "PAID" -> SbColors.Semantic.success
            "REFUNDED" -> SbColors.Brand.secondary
            "SETTLED", "COMPLETED" -> SbColors.Neutral.ink3
            "CREATED" -> SbColors.Semantic.warning
            else -> SbColors.Neutral.ink3
        }
        // The badge is shown for every status, including unknown ones, which show their raw status
        // string.
        Text(statusText, style = SbTypeGenerated.labelSm, color = statusColor)
        // PAID 订单展示核销二维码，码内容为订单 id。
        if (dto.status == "PAID") {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text("出示给商家核销", style = SbTypeGenerated.labelSm, color = SbColors.Neutral.ink3)
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The QR code has a fixed 160dp size and is centred across the card's width.
                QrImage(dto.id, modifier = Modifier.size(160.dp))
            }
        }
        // 取消按钮 + 退款预估提示。
        if (canCancel) {
            // The inline estimate and the dialog both use the same nowMs and the same arguments,
            // so the two figures shown always match.
            val refundFen = estimateRefundFen(
                dto.amountFen,
                dto.startAtMillis,
                nowMs,
                24,
                50,
            )
            Text(
                "预计退款 ${formatFenYuan(refundFen)}（预计）",
                style = SbTypeGenerated.labelSm,
                color = SbColors.Neutral.ink3,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            // The button only opens the confirmation dialog; it does not cancel directly. While
            // cancelling, it is disabled and shows a loading state.
            SbButton(
                if (cancelling) "取消中…" else "取消预订",
                onClick = { confirmCancel = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !cancelling,
                loading = cancelling,
            )
        }
    }

    // 二次确认弹窗：展示预估退款，确认才真正取消。
    if (confirmCancel) {
        // The refund is worked out again with the same inputs as the inline estimate, so the
        // dialog repeats that figure.
        val refundFen = estimateRefundFen(
            dto.amountFen,
            dto.startAtMillis,
            nowMs,
            24,
            50,
        )
        // Confirm closes the dialog before calling onCancel. Dismiss, or tapping outside, only
        // closes the dialog and leaves the order untouched.
        AlertDialog(
            onDismissRequest = { confirmCancel = false },
            title = { Text("确认取消预订？") },
            text = {
                Text(
                    "取消后预计退款 ${formatFenYuan(refundFen)}（实际以服务端审核为准）。确认取消？",
                    style = SbTypeGenerated.bodyMd,
                    color = SbColors.Neutral.ink,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = { confirmCancel = false; onCancel() },
                ) { Text("确认取消") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmCancel = false },
                ) { Text("再想想") }
            },
        )
    }
}
