package com.rensavan.feature.invite.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.invite.UnifiedInvite

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Detail sheet for a unified invite. Renders `InviteDetailContent` inside a
 * bottom sheet; the data flow (`item` in, callbacks out) stays in the caller.
 */
@Composable
fun InviteDetailSheet(
    item: UnifiedInvite,
    onDismiss: () -> Unit,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onOpenApplicationDetail: () -> Unit,
    /** Tap "赛道详情" / route plan row → route detail with this route id. */
    onOpenRoute: (String) -> Unit,
    /** Tap "集合点详情" → place detail with this gathering-place id. */
    onOpenVenue: (String) -> Unit,
) {
    SbBottomSheet(onDismiss = onDismiss, containerColor = WarmColors.page) {
        // Wrap the sheet body in a RaceTheme.
        RaceTheme {
        // onDismiss goes to the content as well, not only to the sheet.
        InviteDetailContent(
            invite = item,
            onOpenRoute = onOpenRoute,
            onOpenVenue = onOpenVenue,
            onReject = onReject,
            onDismiss = onDismiss,
            onAccept = onAccept,
            onOpenApplicationDetail = onOpenApplicationDetail,
        )
        }
    }
}

/**
 * One meta row of the plan card. Static info by default; an `onClick` turns the
 * whole row into a tappable entry — used to hop to 赛道详情 (route) or 集合点详情
 * (place). The trailing chevron only renders for tappable rows.
 */
@Composable
internal fun PlanRow(spec: PlanRowSpec) {
    val tone = spec.tone
    val icon = spec.icon
    val label = spec.label
    val value = spec.value
    val sub = spec.sub
    val onClick = spec.onClick
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tone.bg),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tone.fg)
        }
        // weight(1f) takes the leftover width, which keeps the chevron pinned to the end edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(label, color = SbColors.Neutral.ink3, fontSize = 11.sp)
            Text(
                value,
                modifier = Modifier.padding(top = 1.dp),
                color = if (onClick != null) WarmColors.primary else SbColors.Neutral.ink,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // A null sub drops the third line and its top padding, so the row shrinks to two
            // lines.
            if (sub != null) {
                Text(
                    sub,
                    modifier = Modifier.padding(top = 1.dp),
                    color = SbColors.Neutral.ink3,
                    fontSize = 11.5.sp,
                )
            }
        }
        if (onClick != null) {
            Icon(
                Icons.Filled.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = SbColors.Neutral.ink3,
            )
        }
    }
}

/** Format a UTC epoch ms as "HH:mm" in the system timezone. */
internal fun formatHm(ms: Long): String {
    // The zone is read on every call, so the same ms renders differently if the device zone
    // changes.
    val dt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    // Both fields are zero-padded and the hour is 0–23, so 9:05 gives "09:05" and 21:30 gives
    // "21:30".
    return dt.hour.toString().padStart(2, '0') + ":" + dt.minute.toString().padStart(2, '0')
}
