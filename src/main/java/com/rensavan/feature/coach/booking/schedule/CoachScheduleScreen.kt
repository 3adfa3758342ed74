/*
 * Renders the coach's schedule-publishing screen. It collects the view model's UI state and asks
 * it to load on entry. When the feature flag is off it shows a coming-soon placeholder; otherwise
 * it shows the published slots above a form for a new slot. The start and end times, plus a local
 * validation message, live in composable state until the publish button checks their order and
 * passes them to the view model. Delete is offered only on OPEN slots, and the helper functions at
 * the end turn slot times, prices and statuses into display text.
 */
package com.rensavan.feature.coach.booking.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.SbIcons
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.coach.booking.CoachDateTimePicker
import com.rensavan.feature.coach.booking.api.dto.SlotDto
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.ui.LoadOnEnterEffect
import com.rensavan.feature.shell.coming.ComingSoonScreen

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import org.koin.compose.viewmodel.koinViewModel

/**
 * 教练档期发布页。
 *
 * 功能关闭 → COMING_SOON 占位；
 * 开启后：
 * - 上方列出当前教练已发布时段（OPEN / HELD / BOOKED 各状态）。
 * - 下方「发布新时段」表单：开始时间 + 结束时间 + 发布按钮。
 *   - OPEN 时段卡片可点删除（X 按钮）。
 */
@Composable
fun CoachScheduleScreen(
    navController: NavController,
    model: CoachScheduleViewModel = koinViewModel(),
) {
    // Every new UI state from the view model recomposes the screen, and all branches below read
    // only from this snapshot.
    val state by model.ui.collectAsState()
    // The load effect is registered before the featureOff early return, so it is part of the
    // composition whichever branch is shown, and the flag itself can arrive from the loaded state.
    LoadOnEnterEffect { model.load() }

    if (state.featureOff) {
        ComingSoonScreen(
            title = "私教预约即将开放",
            subtitle = "专业私教一对一，帮你更快进步。",
        )
        // Returning here skips the content entirely, so the placeholder branch has none of the
        // back, publish or delete wiring below.
        return
    }

    // The view model is reached only through these lambdas; the content never touches the model or
    // the NavController directly.
    CoachScheduleContent(
        ui = state,
        onBack = { navController.popBackStackSafely() },
        onPublish = { start, end -> model.publish(start, end) },
        onDelete = { id -> model.delete(id) },
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CoachScheduleContent(
    ui: CoachScheduleUiState,
    onBack: () -> Unit,
    onPublish: (Long, Long) -> Unit,
    onDelete: (String) -> Unit,
) {
    // now is read on every recomposition, but only the first composition uses it, because remember
    // keeps the initial values. The offsets are 86_400_000 ms = 24 h and 90_000_000 ms = 25 h, so
    // the defaults form a one-hour slot starting 24 h after the screen first appears.
    val now = epochMillis()
    var startAt by remember { mutableStateOf(now + 86_400_000L) } // 明天
    var endAt by remember { mutableStateOf(now + 90_000_000L) }   // 明天 +1 小时
    // This is the form's own validation message, separate from ui.error, which comes from the view
    // model.
    var formError by remember { mutableStateOf<String?>(null) }

    SbScreenScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = SbIcons.serveBack,
                            contentDescription = "返回",
                            tint = SbColors.Neutral.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SbColors.Neutral.surface,
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        when {
            // The spinner replaces the list and the form, but startAt, endAt and formError are
            // remembered outside this when, so the picked times survive a loading phase.
            ui.loading -> Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = SbColors.Brand.primary,
                    strokeWidth = 3.dp,
                )
            }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .imePadding()
                    .verticalScroll(rememberScrollState()),
            ) {
                // ──── 已有时段列表 ────
                ui.error?.let {
                    // The view-model error stays above the list for as long as the state carries
                    // it; nothing on this screen clears it.
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.sm),
                        color = SbColors.Semantic.danger,
                        style = SbTypeGenerated.labelSm,
                    )
                }

                Text(
                    text = "已发布时段",
                    modifier = Modifier.padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.titleMd,
                )

                // With no slots, an empty state points the coach to the form below instead of
                // showing a bare heading.
                if (ui.slots.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        SbEmptyState(
                            title = "暂无排期",
                            body = "在下方填写时段信息并发布",
                        )
                    }
                } else {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = SbSpacingGenerated.lg),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        // A plain Column with forEach composes every row at once inside the outer
                        // vertical scroll, in the order of ui.slots.
                        ui.slots.forEach { slot ->
                            SlotRow(dto = slot, onDelete = onDelete)
                        }
                    }
                }

                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                    color = SbColors.Neutral.divider,
                )

                // ──── 发布新时段表单 ────
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                ) {
                    Text(
                        text = "发布新时段",
                        color = SbColors.Neutral.ink,
                        style = SbTypeGenerated.titleMd,
                    )

                    Text("开始时间 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                    // The picker starts from the remembered value and writes each change back
                    // through onMillis, so startAt is the single source the publish button reads.
                    CoachDateTimePicker(initialMillis = startAt, onMillis = { startAt = it })

                    Text("结束时间 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
                    CoachDateTimePicker(initialMillis = endAt, onMillis = { endAt = it })

                    // The message stays visible until the next press of the publish button, which
                    // clears it before validating again.
                    formError?.let {
                        Text(
                            text = it,
                            color = SbColors.Semantic.danger,
                            style = SbTypeGenerated.labelSm,
                        )
                    }

                    // While ui.submitting is true, the label switches to the in-progress text and
                    // the button is disabled. Each press first resets formError and then either
                    // shows an error or calls onPublish with the current millis.
                    SbButton(
                        text = if (ui.submitting) "发布中…" else "发布时段",
                        onClick = {
                            formError = null
                            when {
                                // Only ordering is checked here. For example, a start and end both
                                // at 10:00 gives endAt <= startAt, so an error is shown and
                                // nothing is published. Equal or reversed times never reach the
                                // view model.
                                endAt <= startAt -> formError = "结束时间必须晚于开始时间"
                                else -> onPublish(startAt, endAt)
                            }
                        },
                        enabled = !ui.submitting && !ui.loading,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // The trailing spacer leaves room below the button at the end of the scroll.
                    Spacer(modifier = Modifier.height(SbSpacingGenerated.xl))
                }
            }
        }
    }
}

// ── 单行时段卡片 ──────────────────────────────────────────────────────────────

@Composable
private fun SlotRow(dto: SlotDto, onDelete: (String) -> Unit) {
    // Each card shows the time range, price and status on the left, with an optional delete button
    // on the right.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Neutral.surface)
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column all the width left over, which keeps the delete button
        // pinned to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = formatSlotTimeRange(dto.startAtMillis, dto.endAtMillis),
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.bodyMd,
            )
            // formatSlotPrice uses integer division, so 9950 fen shows as ¥99 and any fraction of
            // a yuan is dropped.
            Text(
                text = formatSlotPrice(dto.priceFen),
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.labelMd,
            )
            // OPEN is coloured success and HELD warning; BOOKED and any unrecognised status use
            // ink3. slotStatusLabel shows an unknown status as its raw string.
            Text(
                text = slotStatusLabel(dto.status),
                color = when (dto.status) {
                    "OPEN" -> SbColors.Semantic.success
                    "HELD" -> SbColors.Semantic.warning
                    else -> SbColors.Neutral.ink3
                },
                style = SbTypeGenerated.labelSm,
            )
        }
        // Only OPEN slots get a delete button; HELD and BOOKED rows have no way to be removed from
        // this screen.
        if (dto.status == "OPEN") {
            IconButton(
                onClick = { onDelete(dto.id) },
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    imageVector = SbIcons.x,
                    contentDescription = "删除",
                    tint = SbColors.Semantic.danger,
                )
            }
        }
    }
}

// ── 工具函数 ────────────────────────────────────────────────────────────────

/**
 * 把时段时间范围格式化为 "YYYY-MM-DD HH:mm ~ HH:mm" 或 "YYYY-MM-DD HH:mm ~ YYYY-MM-DD HH:mm"（跨天）。
 */
fun formatSlotTimeRange(startMs: Long, endMs: Long): String {
    // Both instants are converted in the device's current time zone, so the same slot can render
    // differently on devices set to different zones.
    val tz = TimeZone.currentSystemDefault()
    val s = Instant.fromEpochMilliseconds(startMs).toLocalDateTime(tz)
    val e = Instant.fromEpochMilliseconds(endMs).toLocalDateTime(tz)
    // padStart pads single-digit fields to two characters, so month 7 becomes "07" and minute 5
    // becomes "05"; the year is left unpadded.
    val sMonth = s.monthNumber.toString().padStart(2, '0')
    val sDay = s.dayOfMonth.toString().padStart(2, '0')
    val sHour = s.hour.toString().padStart(2, '0')
    val sMin = s.minute.toString().padStart(2, '0')
    val eHour = e.hour.toString().padStart(2, '0')
    val eMin = e.minute.toString().padStart(2, '0')
    // Comparing local dates picks the short form. A slot from 09:05 to 10:00 on one day prints the
    // start date once, followed by "09:05 ~ 10:00".
    return if (s.date == e.date) {
        "${s.year}-$sMonth-$sDay $sHour:$sMin ~ $eHour:$eMin"
    } else {
        // When the end falls on another local date, for example 23:30 to 00:30, the end gets its
        // own year, month and day, so the range reads unambiguously across midnight or a year
        // boundary.
        val eMonth = e.monthNumber.toString().padStart(2, '0')
        val eDay = e.dayOfMonth.toString().padStart(2, '0')
        "${s.year}-$sMonth-$sDay $sHour:$sMin ~ ${e.year}-$eMonth-$eDay $eHour:$eMin"
    }
}

/** 把分转换为 "¥99/课时" 样式 */
fun formatSlotPrice(priceFen: Int): String = "¥${priceFen / 100}/课时"

/** 把时段状态字符串转换为中文标签 */
fun slotStatusLabel(status: String): String = when (status) {
    "OPEN" -> "可约"
    "HELD" -> "待支付"
    "BOOKED" -> "已约"
    else -> status
}
