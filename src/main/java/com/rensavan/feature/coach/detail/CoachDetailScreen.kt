/*
 * Shows one coach's page and drives booking through two view models. The detail model supplies the
 * coach and reviews. The booking model supplies slots, submission state and the placed order. The
 * chosen slot is held only in this composable and is passed to placeOrder when the book button is
 * pressed. Two keyed effects chain the work: slots load once a coach id exists, and a new order
 * with a payment transaction id triggers navigation to the pay route and then reset. The body
 * switches between a spinner, a retry empty state and a lazy list drawn by the private card, slot
 * and review helpers.
 */
package com.rensavan.feature.coach.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTierBadge
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.booking.api.dto.SlotDto
import com.rensavan.feature.coach.booking.order.BookingOrderViewModel
import com.rensavan.feature.coach.booking.schedule.formatSlotPrice
import com.rensavan.feature.coach.booking.schedule.formatSlotTimeRange
import com.rensavan.feature.coach.booking.schedule.slotStatusLabel
import com.rensavan.feature.coach.data.dto.CoachReviewDto
import com.rensavan.feature.coach.list.CoachRatingInline
import com.rensavan.feature.coach.list.coachSportLabel
import com.rensavan.feature.coach.list.formatPriceFen
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import org.koin.compose.viewmodel.koinViewModel

/**
 * 教练详情页：教练资料、可约时段（选一个时段下单 → 支付页）、申请自定义时段入口、学员评价。
 *
 * - 下单成功且有待支付流水 → 进 `coaches/{orderId}/mock-pay/{paymentTxnId}`，是否支付成功由支付页向服务端确认
 * - 没有合适时段 → `coaches/{coachId}/request` 申请自定义时段
 */
@Composable
fun CoachDetailScreen(
    navController: NavController,
    model: CoachDetailViewModel = koinViewModel(),
    bookingVm: BookingOrderViewModel = koinViewModel(),
) {
    // Both flows are collected as Compose state, so any change in either view model recomposes the
    // whole screen.
    val ui by model.ui.collectAsState()
    val bookingState by bookingVm.ui.collectAsState()
    // The detail load goes through LoadOnEnterEffect. The retry button in the empty state calls
    // the same load directly.
    LoadOnEnterEffect { model.load() }

    // Slots are loaded by the coach's id once the detail has arrived.
    val coach = ui.coach
    // The effect is keyed on the id, not on the coach object. It runs again only when the id
    // changes, and it does nothing while the id is null. A refreshed coach with the same id does
    // not reload slots.
    LaunchedEffect(coach?.id) { coach?.let { bookingVm.loadSlots(it.id) } }

    // Same hand-off as the orders list: an order with a pending transaction opens the pay screen,
    // then the booking state is cleared so it is consumed once.
    LaunchedEffect(bookingState.currentOrder) {
        // Both values are required. An order without a payment transaction id leaves the screen in
        // place, and reset is not called.
        val order = bookingState.currentOrder ?: return@LaunchedEffect
        val payTxn = bookingState.paymentTxnId ?: return@LaunchedEffect
        // For order id o1 and transaction t9, the route is coaches/o1/mock-pay/t9.
        navController.navigate("coaches/${order.id}/mock-pay/$payTxn")
        // Reset runs after navigate, so the route is built from values read before the booking
        // state is cleared.
        bookingVm.reset()
    }

    // This is plain remember, so the selection survives recomposition but not leaving composition.
    // It is never set to an id outside the loaded slots, because only an open SlotOption can set
    // it.
    var selectedSlotId by remember { mutableStateOf<String?>(null) }

    // The bottom bar and the body both read coach. Before the detail arrives there are no buttons,
    // only the spinner or the error state.
    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "教练详情",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(navController) }, "返回"),
            )
        },
        bottomBar = {
            if (coach != null) {
                // Both buttons take weight(1f), so they split the bar width equally, separated by
                // the sm spacing.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.md),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    // Requesting a custom slot needs only the coach id. It is available even when
                    // slots are empty or still loading.
                    SbButton(
                        text = "申请自定义时段",
                        onClick = { navController.navigate("coaches/${coach.id}/request") },
                        variant = SbButtonVariant.Secondary,
                        modifier = Modifier.weight(1f),
                    )
                    // Enabled only with an open slot picked and no order being placed.
                    SbButton(
                        text = if (bookingState.submitting) "下单中…" else "预约",
                        onClick = { selectedSlotId?.let { bookingVm.placeOrder(it) } },
                        modifier = Modifier.weight(1f),
                        enabled = selectedSlotId != null && !bookingState.submitting,
                        loading = bookingState.submitting,
                    )
                }
            }
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        when {
            // Branch order matters. The spinner shows only while no coach is held, so a reload
            // with a coach already present keeps showing the list.
            ui.loading && coach == null ->
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }

            // This branch catches every case of no coach and not loading, including a failed load.
            // Its body shows ui.error.
            coach == null ->
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        actionLabel = "重试",
                        onAction = { model.load() },
                    )
                }

            else ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                ) {
                    // Each item in this list is a separate lazy item, so sections recompose and
                    // scroll independently.
                    item { CoachInfoCard(coach) }

                    item { Text("可约时段", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink) }
                    when {
                        // Loading takes priority over the slot list, so a reload hides any slots
                        // already shown behind the spinner.
                        bookingState.loading -> item {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = SbColors.Brand.primary)
                            }
                        }
                        // An empty list outside loading shows a hint pointing to the custom slot
                        // request button below.
                        bookingState.slots.isEmpty() -> item {
                            Text(
                                "暂无可约时段，可申请自定义时段",
                                style = SbTypeGenerated.bodyMd,
                                color = SbColors.Neutral.ink3,
                            )
                        }
                        else -> items(bookingState.slots, key = { it.id }) { slot ->
                            SlotOption(
                                slot = slot,
                                selected = slot.id == selectedSlotId,
                                onSelect = { selectedSlotId = slot.id },
                            )
                        }
                    }
                    // Booking errors (a taken slot, a failed order) show under the slots.
                    bookingState.message?.let { msg ->
                        item { Text(msg, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.danger) }
                    }

                    // The header's rating comes from the coach record, not from the loaded reviews
                    // list. The two can differ.
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                            Text("学员评价", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
                            CoachRatingInline(avgRating = coach.avgRating, reviewCount = coach.reviewCount)
                        }
                    }
                    when {
                        // The spinner replaces the section only while no reviews are held. Reviews
                        // already shown stay visible during a reload.
                        ui.reviewsLoading && ui.reviews.isEmpty() -> item {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = SbColors.Brand.primary)
                            }
                        }
                        // Both review items and slot items are keyed by their ids, so rows keep
                        // their identity when the lists change.
                        ui.reviews.isEmpty() -> item {
                            Text("暂无评价", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                        }
                        else -> items(ui.reviews, key = { it.id }) { review -> ReviewRow(review) }
                    }
                }
        }
    }
}

/** 教练资料卡：头像、昵称、等级徽章、运动项目、标价、服务区域、简介。 */
@Composable
private fun CoachInfoCard(coach: CoachDto) {
    // Shows the coach record as given. Missing nickname, area or bio fall back to text or are left
    // out, never left blank.
    SbCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                // The avatar fallback is the nickname, or else the last four characters of the
                // uid. For uid u123456 that is 3456; a uid shorter than four characters is used
                // whole.
                SbAvatar(
                    imageUrl = coach.avatarUrl,
                    size = SbAvatarSize.Lg,
                    fallbackText = coach.nickname ?: coach.uid.takeLast(4),
                )
                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                    ) {
                        // With no nickname the title reads 教练, while the avatar fallback still
                        // uses the uid tail.
                        Text(coach.nickname ?: "教练", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
                        SbTierBadge(tier = coach.tier)
                    }
                    // Sport labels are joined with a middle dot, for example two sports become "A
                    // · B". An empty list renders an empty line.
                    Text(
                        coach.sportTypes.joinToString(" · ") { coachSportLabel(it) },
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.ink2,
                    )
                    // The price stays in fen on the DTO, and formatPriceFen turns it into display
                    // text.
                    Text(formatPriceFen(coach.priceFen), style = SbTypeGenerated.titleMd, color = SbColors.Brand.primary)
                }
            }
            // A null or blank service area drops the whole line, label included.
            coach.serviceAreaText?.takeIf { it.isNotBlank() }?.let {
                Text("服务区域：$it", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
            }
            // The bio follows the same rule: null or blank means no text at all.
            coach.bio?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
            }
        }
    }
}

/** 时段选项：只有 OPEN 时段可选，选中时描品牌色边框。 */
@Composable
private fun SlotOption(slot: SlotDto, selected: Boolean, onSelect: () -> Unit) {
    // Draws one slot row. Selection and tappability are separate: the brand border follows
    // selected, while clicks follow the slot status.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // Only the exact string OPEN counts as bookable. Any other status, including a different
    // letter case, is greyed and not tappable.
    val open = slot.status == "OPEN"
    // Non-open rows get an empty Modifier instead of clickable. That is why selectedSlotId can
    // only ever hold an open slot.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(SbColors.Neutral.surface)
            .border(1.dp, if (selected) SbColors.Brand.primary else SbColors.Neutral.divider, shape)
            .then(if (open) Modifier.clickable(onClick = onSelect) else Modifier)
            .padding(SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            // The time range is greyed for non-open slots. The price stays in brand color either
            // way.
            Text(
                formatSlotTimeRange(slot.startAtMillis, slot.endAtMillis),
                style = SbTypeGenerated.bodyMd,
                color = if (open) SbColors.Neutral.ink else SbColors.Neutral.ink3,
            )
            Text(formatSlotPrice(slot.priceFen), style = SbTypeGenerated.labelMd, color = SbColors.Brand.primary)
        }
        // The status label is green only for open slots, and its text comes from slotStatusLabel.
        Text(
            slotStatusLabel(slot.status),
            style = SbTypeGenerated.labelSm,
            color = if (open) SbColors.Semantic.success else SbColors.Neutral.ink3,
        )
    }
}

/** 评价行：评价人、星级、评论。 */
@Composable
private fun ReviewRow(review: CoachReviewDto) {
    // Draws one review. Nickname and comment are optional; the star row always shows five symbols.
    SbCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // With no nickname the reviewer shows as 学员 … plus the last four uid characters.
                // For uid r98765 that is 学员 …8765.
                Text(
                    review.reviewerNickname ?: "学员 …${review.reviewerUid.takeLast(4)}",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                )
                // Positions 1 to 5 are filled while they are at most the rating. A rating of 3
                // gives ★★★☆☆, zero or less gives five hollow stars, and above 5 gives five filled
                // stars.
                Text(
                    (1..5).joinToString("") { if (it <= review.rating) "★" else "☆" },
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Brand.primary,
                )
            }
            // A null or blank comment adds no line, so the card holds only the header row.
            review.comment?.takeIf { it.isNotBlank() }?.let {
                Text(it, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
            }
        }
    }
}
