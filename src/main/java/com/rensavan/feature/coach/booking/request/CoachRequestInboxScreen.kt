/*
 * Shows a coach the booking requests students have sent and lets the coach accept or reject the
 * pending ones. CoachRequestInboxScreen collects the view model's ui state and passes model.load()
 * to LoadOnEnterEffect. From that state it shows a placeholder, a spinner, an error page, an empty
 * page or the request list. RequestInboxRow draws each request, using the two top-level helpers to
 * turn a status code and a price in fen into display text. User actions go back to the view model
 * through load, accept and reject, keyed by request id.
 */
package com.rensavan.feature.coach.booking.request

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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.booking.api.dto.CoachRequestDto
import com.rensavan.feature.coach.booking.schedule.formatSlotTimeRange
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen

import org.koin.compose.viewmodel.koinViewModel

/**
 * Maps each known status code to its display label; any unrecognized code is shown verbatim, so a
 * new server status still appears instead of vanishing.
 */
internal fun requestStatusLabel(status: String): String =
    when (status) {
        "REQUESTED" -> "待确认"
        "ACCEPTED" -> "已接受"
        "CONVERTED" -> "已下单"
        "REJECTED" -> "已拒绝"
        "EXPIRED" -> "已过期"
        "CANCELLED" -> "已取消"
        else -> status
    }

/**
 * Formats a price held in fen (hundredths of a yuan) with integer division and remainder, so there
 * is no floating-point rounding. Whole amounts drop the decimals: 2000 gives "¥20". Otherwise the
 * remainder is padded to two digits: 1505 gives yuan 15 and fen 5, rendered "¥15.05"; 1999 gives
 * "¥19.99".
 */
internal fun formatRequestPrice(priceFen: Int): String {
    val yuan = priceFen / 100
    val fen = priceFen % 100
    return if (fen == 0) "¥$yuan" else "¥$yuan.${fen.toString().padStart(2, '0')}"
}

@Composable
fun CoachRequestInboxScreen(
    navController: NavController,
    model: CoachRequestInboxViewModel = koinViewModel(),
) {
    // The screen recomposes whenever the view model publishes a new ui state.
    val ui by model.ui.collectAsState()
    // The load call goes through LoadOnEnterEffect instead of the composable body, which would
    // repeat it on every recomposition.
    LoadOnEnterEffect { model.load() }

    // With the feature off, a placeholder replaces the whole inbox and the return skips the
    // scaffold; the load call above has already been issued.
    if (ui.featureOff) {
        ComingSoonScreen(
            title = "私教预约即将开放",
            subtitle = "专业私教一对一，帮你更快进步。",
        )
        return
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "申请收件箱",
                action =
                    IconAction(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        onClick = { popBackStackSafely(navController) },
                    ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        when {
            // Branch order matters: the spinner and the error page take over only while the list
            // is empty, so a refresh on an inbox that already has rows keeps showing them.
            ui.loading && ui.requests.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(36.dp),
                        color = SbColors.Brand.primary,
                        strokeWidth = 3.dp,
                    )
                }
            }
            // With no rows to show, a failure gets a full-page message whose retry simply calls
            // load again.
            ui.error != null && ui.requests.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        actionLabel = "重试",
                        onAction = { model.load() },
                    )
                }
            }
            ui.requests.isEmpty() -> {
                Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "暂无预约申请",
                        body = "学员向你发起申请后会在这里显示。",
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding =
                        PaddingValues(
                            horizontal = SbSpacingGenerated.lg,
                            vertical = SbSpacingGenerated.md,
                        ),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    // When rows exist, an error appears as an inline banner at the top of the list
                    // instead of replacing it.
                    if (ui.error != null) {
                        item {
                            Text(
                                text = ui.error!!,
                                modifier = Modifier.fillMaxWidth(),
                                style = SbTypeGenerated.labelSm,
                                color = SbColors.Semantic.danger,
                            )
                        }
                    }
                    // Keying by request id keeps each row's composition attached to its request as
                    // the list changes, so ids must be unique, as LazyColumn rejects duplicate
                    // keys. The single ui.acting flag goes to every row, so while any accept or
                    // reject is running, the buttons on all rows are disabled.
                    items(ui.requests, key = { it.id }) { dto ->
                        RequestInboxRow(
                            dto = dto,
                            acting = ui.acting,
                            onAccept = { model.accept(dto.id) },
                            onReject = { model.reject(dto.id) },
                        )
                    }
                    item {
                        Spacer(Modifier.height(SbSpacingGenerated.lg))
                    }
                }
            }
        }
    }
}

@Composable
private fun RequestInboxRow(
    dto: CoachRequestDto,
    acting: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before the background keeps the surface colour inside the rounded shape; with the
    // order reversed the corners would be painted square.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(shape)
                .background(SbColors.Neutral.surface)
                .padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        Text(
            text = formatSlotTimeRange(dto.startAtMillis, dto.endAtMillis),
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Neutral.ink,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the last four characters of buyerUid follow the ellipsis; takeLast returns the
            // whole string when the id is shorter than four.
            Text(
                text = "学员 …${dto.buyerUid.takeLast(4)}",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink2,
            )
            Text(
                text = formatRequestPrice(dto.priceFen),
                style = SbTypeGenerated.titleMd,
                color = SbColors.Brand.primary,
            )
        }
        // A null or blank note is skipped, so no empty text line takes up space.
        if (!dto.note.isNullOrBlank()) {
            Text(
                text = dto.note,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
        }
        // The colour follows the same codes as the label: accepted and converted use success,
        // pending uses warning, and every other code, unknown ones included, uses muted ink.
        Text(
            text = requestStatusLabel(dto.status),
            style = SbTypeGenerated.labelSm,
            color = when (dto.status) {
                "ACCEPTED", "CONVERTED" -> SbColors.Semantic.success
                "REQUESTED" -> SbColors.Semantic.warning
                else -> SbColors.Neutral.ink3
            },
        )
        // Only pending requests offer actions; every other status is read-only.
        if (dto.status == "REQUESTED") {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons have equal weight, so they split the row evenly. Only accept swaps
                // its label and shows the loading indicator, while reject is simply disabled
                // during the same acting state.
                SbButton(
                    text = if (acting) "处理中…" else "接受",
                    onClick = onAccept,
                    modifier = Modifier.weight(1f),
                    enabled = !acting,
                    loading = acting,
                )
                SbButton(
                    text = "拒绝",
                    variant = SbButtonVariant.Secondary,
                    onClick = onReject,
                    modifier = Modifier.weight(1f),
                    enabled = !acting,
                )
            }
        }
    }
}
