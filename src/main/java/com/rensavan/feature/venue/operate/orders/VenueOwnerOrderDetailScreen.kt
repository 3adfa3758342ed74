/*
 * Renders the venue-side view of one order and lets staff check the customer in. The screen reads
 * the view model's ui state and asks it to load the order by id. It shows a spinner, a retry panel
 * or the order body depending on that state. The body always shows an info card, then picks an
 * extra card from the order's status string. The body turns both QR scans and the manual button
 * into a single check-in callback that carries a method string ("QR" or "MANUAL"), which goes to
 * model.checkin.
 */
package com.rensavan.feature.venue.operate.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.venue.booking.venueSlotTimeRange
import com.rensavan.feature.venue.booking.api.dto.VenueOrderDto
import com.rensavan.feature.venue.booking.order.formatFenYuan
import com.rensavan.feature.venue.booking.order.venueOrderStatusLabel
import com.rensavan.feature.venue.operate.scan.QrScanController
import com.rensavan.feature.venue.operate.scan.rememberQrScanner
import kotlinx.datetime.toLocalDateTime
import org.koin.androidx.compose.koinViewModel

/**
 * 场馆端订单详情。
 *
 * - 顶部信息卡：时段 / 金额 / 当前状态 / 买家 uid 短码截断
 * - PAID：核销操作卡（扫码核销 + 手动确认到场）
 * - COMPLETED：只读核销记录卡
 * - REFUNDED：退款金额
 */
@Composable
internal fun VenueOwnerOrderDetailScreen(
    orderId: String,
    onBack: () -> Unit,
    model: VenueOwnerOrderDetailViewModel = koinViewModel(),
) {
    // The screen holds no order data of its own; everything below is redrawn from this collected
    // ui state, and model.load(orderId) is handed to LoadOnEnterEffect together with orderId.
    val ui by model.ui.collectAsState()
    LoadOnEnterEffect(orderId) { model.load(orderId) }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "订单详情",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        when {
            // The spinner and error branches both require that no order is loaded yet, so a reload
            // or an error while an order is already present keeps the body on screen. If nothing
            // is loading, there is no error and there is no order, no branch matches and the area
            // stays blank.
            ui.loading && ui.order == null ->
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(36.dp),
                        color = SbColors.Brand.primary,
                        strokeWidth = 3.dp,
                    )
                }
            ui.error != null && ui.order == null ->
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        onAction = { model.load(orderId) },
                        actionLabel = "重试",
                    )
                }
            // ui.order is read again with !! because the when condition above does not smart-cast
            // it.
            ui.order != null -> VenueOwnerOrderDetailBody(
                order = ui.order!!,
                checkinInFlight = ui.checkinInFlight,
                onCheckin = { method -> model.checkin(method) },
                modifier = Modifier.fillMaxSize().padding(padding),
            )
        }
    }
}

@Composable
private fun VenueOwnerOrderDetailBody(
    order: VenueOrderDto,
    checkinInFlight: Boolean,
    onCheckin: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // scanError lives only in this composable's remembered state, so it is not part of the view
    // model and is cleared only by a matching scan.
    var scanError by remember { mutableStateOf<String?>(null) }
    // The scanned payload must equal order.id exactly. On a mismatch only the message is set and
    // onCheckin is not called, so scanning another order's code leaves this order untouched.
    val controller = rememberQrScanner { payload ->
        // 二维码内容即订单 id
        if (payload == order.id) {
            scanError = null
            onCheckin("QR")
        } else {
            scanError = "二维码与本订单不匹配"
        }
    }
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        Spacer(Modifier.height(SbSpacingGenerated.sm))
        OrderInfoCard(order = order)
        // Status strings are matched literally. Any status other than these three, for example
        // SETTLED, adds no card below the info card. A REFUNDED order with a null refundAmountFen
        // also shows no refund card.
        when (order.status) {
            "PAID" -> {
                CheckinActionCard(
                    controller = controller,
                    inFlight = checkinInFlight,
                    onCheckin = onCheckin,
                    scanError = scanError,
                )
            }
            "COMPLETED" -> CheckinCompletedCard(
                checkinAtMillis = order.checkinAtMillis,
                method = order.checkinMethod,
            )
            "REFUNDED" -> order.refundAmountFen?.let { amount ->
                RefundInfoCard(amountFen = amount)
            }
            else -> Unit
        }
        Spacer(Modifier.height(SbSpacingGenerated.lg))
    }
}

@Composable
private fun OrderInfoCard(order: VenueOrderDto, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.lg)
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // Start and end times go to venueSlotTimeRange and the fen amount goes to formatFenYuan;
        // both helpers come from the booking package.
        LabelRow(label = "时段", value = venueSlotTimeRange(order.startAtMillis, order.endAtMillis))
        HorizontalDivider(color = SbColors.Neutral.divider)
        LabelRow(label = "预订金额", value = formatFenYuan(order.amountFen), color = SbColors.Brand.primary)
        HorizontalDivider(color = SbColors.Neutral.divider)
        // Only PAID and REFUNDED get their own colours; SETTLED, COMPLETED and every other status
        // fall through to the same muted ink3.
        LabelRow(
            label = "状态",
            value = venueOrderStatusLabel(order.status),
            color = when (order.status) {
                "PAID" -> SbColors.Semantic.success
                "REFUNDED" -> SbColors.Brand.secondary
                "SETTLED", "COMPLETED" -> SbColors.Neutral.ink3
                else -> SbColors.Neutral.ink3
            },
        )
        HorizontalDivider(color = SbColors.Neutral.divider)
        // 买家 uid 只显示后 6 位
        val shortUid = order.buyerUid.takeLast(6)
        // takeLast(6) returns the whole string when the uid has six characters or fewer. For
        // example, "u_8f3a91c2" is shown as "…3a91c2".
        LabelRow(label = "买家", value = "…$shortUid")
    }
}

@Composable
private fun RefundInfoCard(amountFen: Int, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.lg)
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
    ) {
        // The amount is prefixed with "已退" and shown in the secondary brand colour, so it matches
        // the REFUNDED colour used in the status row.
        LabelRow(label = "退款记录", value = "已退 ${formatFenYuan(amountFen)}", color = SbColors.Brand.secondary)
    }
}

@Composable
private fun CheckinCompletedCard(
    checkinAtMillis: Long?,
    method: String?,
    modifier: Modifier = Modifier,
) {
    // Known method codes get fixed labels, null gets the generic "已核销", and any other code is
    // shown as the raw string.
    val methodLabel = when (method) {
        "QR" -> "扫码核销"
        "MANUAL" -> "手动确认"
        null -> "已核销"
        else -> method
    }
    // A missing check-in time shows a dash instead of a formatted date.
    val timeLabel = checkinAtMillis?.let { formatEpochMillisShort(it) } ?: "—"
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.lg)
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        Text(
            text = "已核销",
            color = SbColors.Semantic.success,
            style = SbTypeGenerated.titleMd,
        )
        HorizontalDivider(color = SbColors.Neutral.divider)
        LabelRow(label = "核销方式", value = methodLabel)
        HorizontalDivider(color = SbColors.Neutral.divider)
        LabelRow(label = "核销时间", value = timeLabel)
    }
}

/**
 * PAID 状态核销操作卡。
 *
 * - [扫码核销] 按钮：调 [QrScanController.launch]；controller 不支持扫码时隐藏该按钮。
 *   扫码结果不匹配时在 [scanError] 中提示。
 * - [手动确认到场] 按钮：以 MANUAL 方式核销。
 */
@Composable
private fun CheckinActionCard(
    controller: QrScanController,
    inFlight: Boolean,
    onCheckin: (String) -> Unit,
    modifier: Modifier = Modifier,
    scanError: String? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.lg)
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        Text(
            text = "核销",
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.titleMd,
        )
        // When the scanner is unsupported, only the manual button is offered, so check-in still
        // works without a camera.
        if (controller.supported) {
            // Both buttons are disabled and show a loading state while a check-in is in flight,
            // which blocks a second submission until the model clears inFlight.
            SbButton(
                text = if (inFlight) "核销中…" else "扫码核销",
                onClick = { controller.launch() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !inFlight,
                loading = inFlight,
            )
        }
        // The mismatch message sits between the two buttons and stays visible until a scan that
        // matches clears it.
        scanError?.let { err ->
            Text(
                text = err,
                color = SbColors.Semantic.danger,
                style = SbTypeGenerated.labelMd,
            )
        }
        // The manual path needs no scan, so it bypasses the order.id comparison entirely.
        SbButton(
            text = if (inFlight) "核销中…" else "手动确认到场",
            onClick = { onCheckin("MANUAL") },
            modifier = Modifier.fillMaxWidth(),
            enabled = !inFlight,
            loading = inFlight,
        )
    }
}

@Composable
private fun LabelRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color = SbColors.Neutral.ink,
) {
    // Label and value sit at opposite edges; callers pick only the value colour, and the label
    // always stays ink3.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
        Text(text = value, color = color, style = SbTypeGenerated.bodyMd)
    }
}

/**
 * The formatter uses the device's current time zone and drops the year. For example, a timestamp
 * that falls at 09:07 local time on 5 March gives "03-05 09:07", with every field zero-padded to
 * two digits.
 */
private fun formatEpochMillisShort(ms: Long): String {
    val zone = kotlinx.datetime.TimeZone.currentSystemDefault()
    val ldt = kotlinx.datetime.Instant.fromEpochMilliseconds(ms).toLocalDateTime(zone)
    return "${ldt.monthNumber.toString().padStart(2, '0')}-${ldt.dayOfMonth.toString().padStart(2, '0')} " +
        "${ldt.hour.toString().padStart(2, '0')}:${ldt.minute.toString().padStart(2, '0')}"
}
