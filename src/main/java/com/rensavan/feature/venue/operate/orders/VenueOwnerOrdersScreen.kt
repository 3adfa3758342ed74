/*
 * Renders the venue owner's order list from VenueOwnerOrdersViewModel state: it calls load through
 * LoadOnEnterEffect and sends segment taps to selectSegment. A featureOff flag replaces the whole
 * screen with a coming-soon page. Otherwise one branch of the when renders a spinner, a full-page
 * error with retry, a segment-specific empty hint, or the list. When orders already exist, errors
 * appear as a banner above them. Row taps pass only the order id to the caller, which handles
 * navigation.
 */
package com.rensavan.feature.venue.operate.orders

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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.koin.androidx.compose.koinViewModel

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen
import com.rensavan.feature.venue.booking.venueSlotTimeRange
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.booking.order.formatFenYuan
import com.rensavan.feature.venue.booking.order.venueOrderStatusLabel

private val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(SbSpacingGenerated.lg)) }

/**
 * 场地主订单履约列表: 分段(待履约 / 已完成 / 已退款) + 订单行(时段 / 买家末 4 位 / 金额 / 状态),
 * 点击行回调订单 id。载入中 / 加载失败 / 空 / 列表 四态呈现。
 *
 * 功能未开放时显示 ComingSoon。
 */
@Composable
internal fun VenueOwnerOrdersScreen(
    onOrderClick: (orderId: String) -> Unit,
    model: VenueOwnerOrdersViewModel = koinViewModel(),
) {
    // The screen recomposes on every emission of the view model's ui flow.
    val ui by model.ui.collectAsState()
    LoadOnEnterEffect { model.load() }
    // feature off → 显示 ComingSoonScreen 而非错误文本。
    if (ui.featureOff) {
        ComingSoonScreen(
            title = "订单履约即将开放",
            subtitle = "场馆预订核销管理，敬请期待。",
        )
        // Returning here skips the scaffold, so no segment control or list is drawn while the
        // feature is off.
        return
    }
    SbScreenScaffold(containerColor = SbColors.Neutral.background) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val segLabels = listOf("待履约", "已完成", "已退款")
            // Index and enum convert both ways through ordinal and entries, so segLabels must
            // follow OwnerOrderSegment's declaration order; for example, tapping index 1 selects
            // COMPLETED.
            SbSegmentedControl(
                options = segLabels,
                selectedIndex = ui.segment.ordinal,
                onSelect = { i -> model.selectSegment(OwnerOrderSegment.entries[i]) },
                modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
            )
            when {
                // The spinner appears only when there is nothing to show; a reload with orders
                // already present keeps the list visible.
                ui.loading && ui.orders.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 3.dp,
                        )
                    }
                }
                // The full-page error appears only with an empty list; an error with existing
                // orders falls through to the list branch and shows there as a banner.
                ui.error != null && ui.orders.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        SbEmptyState(
                            title = "加载失败",
                            body = ui.error,
                            actionLabel = "重试",
                            onAction = { model.load() },
                        )
                    }
                }
                // Reached only when the list is empty and neither loading nor error is set, so
                // this is a real empty result for the selected segment.
                ui.orders.isEmpty() -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        // The when over the enum is exhaustive, so adding a segment forces a new
                        // hint here.
                        val hint = when (ui.segment) {
                            OwnerOrderSegment.PENDING -> "还没有待履约的订单。"
                            OwnerOrderSegment.COMPLETED -> "还没有已完成的订单。"
                            OwnerOrderSegment.REFUNDED -> "还没有已退款的订单。"
                        }
                        SbEmptyState(title = "暂无订单", body = hint)
                    }
                }
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        // 错误条: 已有数据时保留列表并在顶部显示错误。
                        if (ui.error != null) {
                            item {
                                // The text reads ui.error again with a non-null assertion, relying
                                // on the check just above.
                                Text(
                                    text = ui.error!!,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = SbColors.Semantic.danger,
                                    style = SbTypeGenerated.labelSm,
                                )
                            }
                        }
                        // Keying by order id keeps row identity across reloads and segment
                        // changes; Compose requires these keys to be unique within the list.
                        items(ui.orders, key = { it.id }) { order ->
                            OwnerOrderRow(
                                order = order,
                                onClick = { onOrderClick(order.id) },
                            )
                        }
                        // 列表底部留白。
                        item {
                            Spacer(Modifier.height(SbSpacingGenerated.lg))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one order as a tappable card with its time range, the buyer id suffix and amount on one
 * line, and a status line below.
 */
@Composable
private fun OwnerOrderRow(
    order: VenueOrderDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // 行自带浅色圆角卡片背景。
    val cornerShape = RoundedCornerShape(SbRadiusGenerated.md)
    // clip comes before background and clickable, so both the fill and the click ripple follow the
    // rounded corners, and padding comes last so the whole card is tappable.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(cornerShape)
            .background(SbColors.Neutral.surface)
            .clickable(onClick = onClick)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // 时段。
        Text(
            text = venueSlotTimeRange(order.startAtMillis, order.endAtMillis),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyMd,
        )
        // 买家末 4 位 + 金额。
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // takeLast(4) returns the whole id when it is shorter than four characters; for
            // example "ab" shows as "…ab".
            Text(
                text = "买家 …" + order.buyerUid.takeLast(4),
                color = SbColors.Neutral.ink2,
                style = SbTypeGenerated.labelMd,
            )
            Text(
                text = formatFenYuan(order.amountFen),
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.titleMd,
            )
        }
        // 状态徽标: REFUNDED 且有退款金额时显示已退金额; 其它用状态标签。
        // PAID 用成功色; REFUNDED 用品牌次色; 其余用弱灰。
        val statusText = when {
            // A refunded order without a refundAmountFen falls through to the plain status label.
            order.status == "REFUNDED" && order.refundAmountFen != null ->
                "已退 " + formatFenYuan(order.refundAmountFen!!.toInt())
            else -> venueOrderStatusLabel(order.status)
        }
        // SETTLED, COMPLETED and any unknown status all share ink3, so only PAID and REFUNDED get
        // their own colours.
        val statusColor = when (order.status) {
            "SETTLED" -> SbColors.Neutral.ink3
            "PAID" -> SbColors.Semantic.success
            "REFUNDED" -> SbColors.Brand.secondary
            "COMPLETED" -> SbColors.Neutral.ink3
            else -> SbColors.Neutral.ink3
        }
        Text(
            text = statusText,
            color = statusColor,
            style = SbTypeGenerated.labelSm,
        )
    }
}
