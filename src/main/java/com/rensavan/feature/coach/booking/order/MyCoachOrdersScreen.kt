/*
 * Shows the user's private-lesson bookings, with coach orders and coach requests from
 * MyCoachOrdersViewModel in one lazy list, and sends row actions back to the view models.
 * MyCoachOrdersScreen shows a coming-soon page when the feature is switched off; otherwise it
 * wraps CoachOrdersBody in a scaffold. The body asks for a load on entry and picks a loading,
 * error, empty or list layout. Paying for an accepted request goes through BookingOrderViewModel.
 * Once that view model holds both a current order and a payment transaction id, the body navigates
 * to the mock payment route and then resets it. The top-level helpers format fen amounts and turn
 * server status strings into Chinese labels for OrderRow and RequestRow.
 */
package com.rensavan.feature.coach.booking.order

import androidx.compose.foundation.background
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto
import com.rensavan.feature.coach.booking.api.dto.OrderDto
import com.rensavan.feature.coach.booking.schedule.formatSlotTimeRange
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import org.koin.compose.viewmodel.koinViewModel

/**
 * Integer division splits fen into whole yuan and remainder. For non-negative input, 12345 gives
 * "¥123.45" and 12300 gives "¥123" with no decimal part. 1205 gives "¥12.05" because padStart
 * restores the leading zero that toString drops.
 */
internal fun formatOrderAmount(amountFen: Int): String {
    val y = amountFen / 100
    val f = amountFen % 100
    return if (f == 0) "¥$y" else "¥$y.${f.toString().padStart(2, '0')}"
}

/**
 * COMPLETED and SETTLED share one label. Any status not listed is shown as the raw string instead
 * of failing.
 */
internal fun orderStatusLabel(status: String): String = when (status) {
    "CREATED" -> "待支付"
    "PAID" -> "已预约"
    "COMPLETED", "SETTLED" -> "已完成"
    "CANCELLED" -> "已取消"
    "REFUNDED" -> "已退款"
    else -> status
}

/**
 * Request statuses are a separate set from order statuses. CANCELLED appears in both but is mapped
 * in each function. Unknown values fall through unchanged.
 */
internal fun requestStatusLabel(status: String): String = when (status) {
    "REQUESTED" -> "待教练确认"
    "ACCEPTED" -> "已接受"
    "CONVERTED" -> "已下单"
    "REJECTED" -> "已拒绝"
    "EXPIRED" -> "已过期"
    "CANCELLED" -> "已取消"
    else -> status
}

/** Private-lesson "我的预约" screen: the user's coach orders and requests. */
@Composable
fun MyCoachOrdersScreen(
    navController: NavController,
    vm: MyCoachOrdersViewModel = koinViewModel(),
    bookingVm: BookingOrderViewModel = koinViewModel(),
) {
    // At this level the state is read only for the feature flag; CoachOrdersBody collects the same
    // flow again for everything else.
    val state by vm.ui.collectAsState()
    // The early return means the scaffold and body are never composed, so no load is started while
    // the feature is off.
    if (state.featureOff) {
        ComingSoonScreen("私教预约即将开放", "专业私教一对一，帮你更快进步。")
        return
    }
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的预约",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(navController) }, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        CoachOrdersBody(navController = navController, vm = vm, bookingVm, contentPadding = padding)
    }
}

/** Body of the "我的预约" list: loading, error, empty and list states. */
@Composable
fun CoachOrdersBody(
    navController: NavController,
    vm: MyCoachOrdersViewModel,
    bookingVm: BookingOrderViewModel,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    val state by vm.ui.collectAsState()
    val bookingState by bookingVm.ui.collectAsState()
    // The retry action in the error state calls the same vm.load(), so entry and retry go through
    // one path.
    LoadOnEnterEffect { vm.load() }

    // Once an order has a pending payment, open the mock payment screen for it.
    LaunchedEffect(bookingState.currentOrder) {
        // Both values must be present before navigating. The route is built from the order id and
        // the transaction id, and reset() runs only after navigate has been called.
        val order = bookingState.currentOrder ?: return@LaunchedEffect
        val payTxn = bookingState.paymentTxnId ?: return@LaunchedEffect
        navController.navigate("coaches/${order.id}/mock-pay/$payTxn")
        bookingVm.reset()
    }

    when {
        // The order of the branches matters. Loading and error take over the whole screen only
        // when there are no items, so during a reload or after a failed refresh the existing list
        // stays visible.
        state.loading && state.items.isEmpty() ->
            Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(36.dp), color = SbColors.Brand.primary, strokeWidth = 3.dp)
            }

        // This is reached only when not loading with no items. A null error here falls through to
        // the empty state instead.
        state.error != null && state.items.isEmpty() ->
            Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
                SbEmptyState(
                    title = "加载失败",
                    body = state.error,
                    actionLabel = "重试",
                    onAction = { vm.load() },
                )
            }

        // This is reached when nothing is loading and there is no error, so the message means the
        // server really returned no bookings.
        state.items.isEmpty() ->
            Box(Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
                SbEmptyState(title = "暂无预约记录", body = "去找教练预约一节课吧。")
            }

        else ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(contentPadding),
                contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                // When items already exist, an error is shown as a red row above them instead of
                // replacing the list.
                if (state.error != null) {
                    item { Text(requireNotNull(state.error), color = SbColors.Semantic.danger) }
                }
                // Keys get an "order_" or "request_" prefix so that an order and a request with
                // the same id still produce distinct keys, which LazyColumn requires.
                items(
                    items = state.items,
                    key = { item ->
                        when (item) {
                            is MyBookingItem.OrderItem -> "order_${item.order.id}"
                            is MyBookingItem.RequestItem -> "request_${item.request.id}"
                        }
                    },
                ) { item ->
                    when (item) {
                        is MyBookingItem.OrderItem -> OrderRow(
                            dto = item.order,
                            cancelling = state.cancelling,
                            onCancel = { vm.cancel(item.order.id) },
                            onReview = {
                                navController.navigate("coaches/review/${item.order.id}")
                            },
                        )
                        is MyBookingItem.RequestItem -> RequestRow(
                            dto = item.request,
                            cancelling = state.cancelling,
                            paying = bookingState.submitting,
                            onCancel = { vm.cancelRequest(item.request.id) },
                            onPay = { bookingVm.placeOrderByRequest(item.request.id) },
                        )
                    }
                }
            }
    }
}

/**
 * One card per order. The cancel button appears only for a PAID order whose start is still ahead
 * of the device clock, and the review button only for COMPLETED or SETTLED orders.
 */
@Composable
internal fun OrderRow(
    dto: OrderDto,
    cancelling: Boolean,
    onCancel: () -> Unit,
    onReview: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // The clock is read during composition, so a card that passes its start time keeps its cancel
    // button until the row recomposes.
    val canCancel = dto.status == "PAID" && dto.startAtMillis > epochMillis()
    val canReview = dto.status == "COMPLETED" || dto.status == "SETTLED"
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(formatSlotTimeRange(dto.startAtMillis, dto.endAtMillis), color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // takeLast(4) shows only the last four characters of the coach uid; a shorter uid is
            // shown whole.
            Text("教练 …${dto.coachUid.takeLast(4)}", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
            Text(formatOrderAmount(dto.amountFen), color = SbColors.Brand.primary, style = SbTypeGenerated.titleMd)
        }
        Text(
            orderStatusLabel(dto.status),
            color = when (dto.status) {
                "PAID" -> SbColors.Semantic.success
                "CREATED" -> SbColors.Semantic.warning
                else -> SbColors.Neutral.ink3
            },
            style = SbTypeGenerated.labelSm,
        )
        // The cancel and review conditions depend on disjoint statuses, so a card never shows both
        // buttons.
        if (canCancel) {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            // cancelling is one flag shared by every row, so while any cancellation runs, every
            // cancel button is disabled and shows the progress text.
            SbButton(
                text = if (cancelling) "取消中…" else "取消（全退）",
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                enabled = !cancelling,
                loading = cancelling,
            )
        }
        if (canReview) {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            SbButton(
                text = "评价",
                onClick = onReview,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * One card per coach request, priced by priceFen. It shows pay and cancel buttons depending on
 * status, and the in-progress flags from both view models lock them against each other.
 */
@Composable
internal fun RequestRow(
    dto: CoachRequestDto,
    cancelling: Boolean,
    onCancel: () -> Unit,
    onPay: () -> Unit,
    paying: Boolean,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // REQUESTED allows only cancelling. ACCEPTED allows both paying and cancelling. Every other
    // status shows no button.
    val canCancel = dto.status == "REQUESTED" || dto.status == "ACCEPTED"
    val canPay = dto.status == "ACCEPTED"
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(formatSlotTimeRange(dto.startAtMillis, dto.endAtMillis), color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("教练 …${dto.coachUid.takeLast(4)}", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
            Text(formatOrderAmount(dto.priceFen), color = SbColors.Brand.primary, style = SbTypeGenerated.titleMd)
        }
        Text(
            requestStatusLabel(dto.status),
            color = when (dto.status) {
                "ACCEPTED" -> SbColors.Semantic.success
                "REQUESTED" -> SbColors.Semantic.warning
                else -> SbColors.Neutral.ink3
            },
            style = SbTypeGenerated.labelSm,
        )
        if (canPay) {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            // paying comes from bookingState.submitting and is shared across rows. Disabling on
            // either flag stops a payment and a cancellation from running at the same time.
            SbButton(
                text = if (paying) "处理中…" else "去支付",
                onClick = onPay,
                modifier = Modifier.fillMaxWidth(),
                enabled = !paying && !cancelling,
                loading = paying,
            )
        }
        // No spacer is added before this button. When the pay button is also shown, the two are
        // separated only by the column's xs spacing.
        if (canCancel) {
            SbButton(
                text = if (cancelling) "取消中…" else "取消申请",
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                enabled = !cancelling && !paying,
                loading = cancelling,
            )
        }
    }
}
