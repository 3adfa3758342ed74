/*
 * Renders the time, location and fee rows of an invite plan as a controlled component: it never
 * changes the InvitePlanState it receives, but builds a new one and passes it to onState. Only
 * three flags held in remember (whether the time picker, route sheet or venue sheet is open) are
 * local here. Location changes always go through withKind first, and the point, route or venue
 * value is then applied on top of that result. PlanSelectionEcho reads the same state back to show
 * what was picked. The fee row depends on the location kind, so it only appears once a venue is
 * chosen.
 */
package com.rensavan.feature.match.invite.plan

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbChip
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.ui.formatActivityTimeFriendly
import com.rensavan.feature.common.ui.SbDateTimePicker
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 出行计划区：
 *  - 时间：日期时间选择器，可清除
 *  - 地点：chip「不填 / 选地点 / 选路线(仅 [ROUTE_PLAN_SPORTS]) / 选场馆」
 *    ·「选地点」→ 地图选点（[rememberLocationPicker]）→ 回显地点名
 *    ·「选路线」→ 路线选择 sheet
 *    ·「选场馆」→ 场馆选择 sheet
 *    · 选定后下方回显已选
 *  - 费用（仅选了场馆时出现）：chip「不填 / 我请客 / AA 制」
 *
 * 纯展示组件：受控 [state] + [onState]。
 */
@Composable
fun InvitePlanSection(
    state: InvitePlanState,
    type: SportType?,
    onState: (InvitePlanState) -> Unit,
) {
    // These flags are plain remember state, not part of InvitePlanState, so the parent never sees
    // whether a picker is open; they reset to false if the composable leaves composition.
    var showTimePicker by remember { mutableStateOf(false) }
    var showRouteSheet by remember { mutableStateOf(false) }
    var showVenueSheet by remember { mutableStateOf(false) }
    // 地图选点：回填地点名与坐标
    val pickLocation = rememberLocationPicker { picked ->
        onState(withPoint(withKind(state, PlanLocationKind.POINT), picked.name, picked.lat, picked.lng))
    }

    // The Column holds only the inline rows; the route and venue sheets are composed after it,
    // outside the layout.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // ① 时间
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showTimePicker = true }
                .padding(horizontal = 0.dp, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = IC_planClock, contentDescription = null, modifier = Modifier.size(18.dp), tint = SbColors.Neutral.ink3)
            Spacer(Modifier.width(SbSpacingGenerated.md))
            Text(text = "时间", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
            Spacer(Modifier.weight(1f))
            // Reading scheduledAtMs into a local lets the null check smart-cast it to Long for
            // formatActivityTimeFriendly.
            val ms = state.scheduledAtMs
            if (ms != null) {
                Text(text = formatActivityTimeFriendly(ms), color = SbColors.Brand.primary, style = SbTypeGenerated.bodyMd.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.width(SbSpacingGenerated.sm))
                // The clear icon has its own clickable, which takes the tap before the row's
                // clickable; otherwise clearing would also open the picker.
                Icon(imageVector = Icons.Default.Close, contentDescription = "清除时间", modifier = Modifier.size(16.dp).clickable { onState(state.copy(scheduledAtMs = null)) }, tint = SbColors.Neutral.ink3)
            } else {
                Text(text = "选填", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
            }
            Spacer(Modifier.width(SbSpacingGenerated.xs))
            Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(18.dp), tint = SbColors.Neutral.ink3)
        }
        // The picker is composed only while the flag is set, and onDismiss clears the flag to
        // remove it again.
        if (showTimePicker) {
            // With no time set, the picker starts one day ahead of now: 24 × 60 × 60 × 1000 =
            // 86,400,000 ms added to epochMillis().
            val seedMs = state.scheduledAtMs ?: (epochMillis() + 24L * 60L * 60L * 1000L)
            // initialShowSheet = true opens the sheet as soon as it is composed, because the row
            // tap has already asked for it. Each pick reports straight back through onState.
            SbDateTimePicker(
                millis = seedMs,
                onMillis = { onState(state.copy(scheduledAtMs = it)) },
                initialShowSheet = true,
                onDismiss = { showTimePicker = false },
            )
        }

        CellDivider()

        // ② 地点
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = SbSpacingGenerated.md),
            verticalAlignment = Alignment.Top,
        ) {
            // The Row is top-aligned, so the 1dp top padding lines the icon up with the "地点" title
            // rather than with the chips below it.
            Icon(imageVector = IC_planPin, contentDescription = null, modifier = Modifier.size(18.dp).padding(top = 1.dp), tint = SbColors.Neutral.ink3)
            Spacer(Modifier.width(SbSpacingGenerated.md))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "地点", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
                FlowRow(
                    modifier = Modifier.padding(top = SbSpacingGenerated.sm),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    // Choosing "不填" and tapping the echo's clear icon both send the same
                    // withKind(state, NONE) update.
                    SbChip("不填", state.kind == PlanLocationKind.NONE, onClick = { onState(withKind(state, PlanLocationKind.NONE)) })
                    // Unlike the route and venue chips, this chip does not open a sheet. It starts
                    // the map picker, whose callback writes kind POINT and then the picked name,
                    // lat and lng.
                    SbChip("选地点", state.kind == PlanLocationKind.POINT, onClick = { pickLocation(null) })
                    // The null check comes first, so when no sport type is known the route chip is
                    // hidden.
                    if (type != null && type in ROUTE_PLAN_SPORTS) {
                        SbChip("选路线", state.kind == PlanLocationKind.ROUTE, onClick = { showRouteSheet = true })
                    }
                    SbChip("选场馆", state.kind == PlanLocationKind.VENUE, onClick = { showVenueSheet = true })
                }
                // 已选回显（点叉清除 → 回 NONE）
                PlanSelectionEcho(state) { onState(withKind(state, PlanLocationKind.NONE)) }
            }
        }

        // ③ 费用（仅选场馆时显示）
        if (state.kind == PlanLocationKind.VENUE) {
            CellDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = SbSpacingGenerated.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(imageVector = IC_planWallet, contentDescription = null, modifier = Modifier.size(18.dp), tint = SbColors.Neutral.ink3)
                Spacer(Modifier.width(SbSpacingGenerated.md))
                Text(text = "费用", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
                Spacer(Modifier.weight(1f))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                ) {
                    // Each fee chip replaces only payMode through copy and leaves the location
                    // fields as they are.
                    SbChip("不填", state.payMode == PlanPayMode.NONE, onClick = { onState(state.copy(payMode = PlanPayMode.NONE)) })
                    SbChip("我请客", state.payMode == PlanPayMode.HOST, onClick = { onState(state.copy(payMode = PlanPayMode.HOST)) })
                    SbChip("AA 制", state.payMode == PlanPayMode.AA, onClick = { onState(state.copy(payMode = PlanPayMode.AA)) })
                }
            }
        }
    }

    // After a pick, the new state is sent before the flag is cleared, so the sheet closes only
    // once the route has been handed to onState.
    if (showRouteSheet) {
        PlanRoutePickerSheet(
            type = type,
            onDismiss = { showRouteSheet = false },
            onPick = { route ->
                onState(withRoute(withKind(state, PlanLocationKind.ROUTE), route))
                showRouteSheet = false
            },
        )
    }
    // Works like the route sheet, but with kind VENUE and withVenue.
    if (showVenueSheet) {
        PlanVenuePickerSheet(
            onDismiss = { showVenueSheet = false },
            onPick = { venue ->
                onState(withVenue(withKind(state, PlanLocationKind.VENUE), venue))
                showVenueSheet = false
            },
        )
    }
}

/** 区内分割线：左缩进 30，高 1。 */
@Composable
private fun CellDivider() {
    // A 1dp line filling the width after a 30dp start inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 30.dp)
            .height(1.dp)
            .background(SbColors.Neutral.divider)
    )
}

/** 已选地点回显（地点 cell 下方；NONE 不回显）：地点文本 / 路线名 / 场馆名·时间段，点叉 → 回 NONE。 */
@Composable
private fun PlanSelectionEcho(state: InvitePlanState, onClear: () -> Unit) {
    // A null label ends the function through ?: return and nothing is drawn. That happens for
    // NONE, for a blank or null pointText, and for a missing route or venue.
    val label = when (state.kind) {
        PlanLocationKind.NONE -> null
        PlanLocationKind.POINT -> state.pointText?.takeIf { it.isNotBlank() }
        PlanLocationKind.ROUTE -> state.route?.name
        // With no slotStartMs, a venue shows just its name; with one, the formatted time is added
        // after " · ".
        PlanLocationKind.VENUE -> state.venue?.let { sel ->
            buildString {
                append(sel.name)
                sel.slotStartMs?.let { append(" · ").append(formatPlanTime(it)) }
            }
        }
    } ?: return
    // Padding before clip gives the outer spacing; the padding after background is the inner
    // padding of the rounded grey box.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = SbSpacingGenerated.sm)
            .clip(RoundedCornerShape(10.dp))
            .background(SbColors.Neutral.background)
            .padding(horizontal = SbSpacingGenerated.md, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets a long label take the free space and keeps the clear icon at the right
        // edge.
        Text(text = label, modifier = Modifier.weight(1f), color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
        Icon(imageVector = Icons.Default.Close, contentDescription = "清除地点", modifier = Modifier.size(14.dp).clickable { onClear() }, tint = SbColors.Neutral.ink3)
    }
}

/** 场馆时间段回显格式："M月d日 HH:mm"（epoch ms → 系统时区 local） */
internal fun formatPlanTime(ms: Long): String {
    // The zone is the device's current default, so the same millis can show a different date or
    // hour on devices in other zones.
    val t = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    // Only hour and minute are padded to two digits. For 7 March at 9:05 the result is "3月7日
    // 09:05", with month and day unpadded.
    val hh = t.hour.toString().padStart(2, '0')
    val mm = t.minute.toString().padStart(2, '0')
    return "${t.monthNumber}月${t.dayOfMonth}日 $hh:$mm"
}
