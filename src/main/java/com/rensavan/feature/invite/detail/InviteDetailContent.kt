/*
 * Renders one invite as a vertical sheet: the peer's avatar, nickname, greeting and stamp on top,
 * then a card of plan rows from ticketMetaRows, an optional note and hint, and a button row at the
 * bottom. Each plan row is mapped by its kind to a PlanRowSpec and drawn by PlanRow, and only
 * route and venue rows can get a click handler. The buttons shown depend on inviteNeedsMe and the
 * invite's channel, and every button only calls back to the caller, which does the actual accept,
 * reject, dismiss or navigation.
 */
package com.rensavan.feature.invite.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Stadium
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.feature.common.warm.WarmAvatar
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.invite.InviteChannel
import com.rensavan.feature.invite.TicketMetaKind
import com.rensavan.feature.invite.UnifiedInvite
import com.rensavan.feature.invite.inviteFemaleHint
import com.rensavan.feature.invite.inviteNeedsMe
import com.rensavan.feature.invite.inviteSay
import com.rensavan.feature.invite.inviteStamp
import com.rensavan.feature.invite.ticketMetaRows

/**
 * 邀约详情：对方 + 搭话 + 约定（时间 / 地点 / 费用，路线与场馆行可点）+ 附言 + 操作。
 * 待我回应的邀请可接受 / 拒绝；待我回应的申请转到申请详情页处理；其余只能关闭。
 */
@Composable
internal fun InviteDetailContent(
    invite: UnifiedInvite,
    onOpenRoute: (String) -> Unit,
    onOpenVenue: (String) -> Unit,
    onReject: () -> Unit,
    onDismiss: () -> Unit,
    onAccept: () -> Unit,
    onOpenApplicationDetail: () -> Unit,
) {
    // navigationBarsPadding sits between the two paddings, so the extra 20.dp of bottom space is
    // added above the system navigation bar instead of overlapping it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .navigationBarsPadding()
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            WarmAvatar(imageUrl = invite.peerAvatarUrl, name = invite.peerNickname, size = 44.dp)
            // weight(1f) gives the name column all the width left over by the 44.dp avatar and the
            // stamp, so a long nickname stays inside the row and does not push the stamp out.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                // A null nickname falls back to the generic "搭子" label.
                Text(invite.peerNickname ?: "搭子", color = SbColors.Neutral.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                Text(inviteSay(invite), color = SbColors.Neutral.ink2, fontSize = 13.sp)
            }
            // Clipping comes before background so the tint is rounded into a pill, and padding
            // comes after background so the tint also fills the inner spacing.
            Text(
                inviteStamp(invite),
                Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(WarmColors.tint)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
                color = WarmColors.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        val rows = ticketMetaRows(invite)
        // When there are no rows, no plan card is drawn at all, so an empty card never appears.
        if (rows.isNotEmpty()) {
            Column(Modifier.fillMaxWidth().warmCard(18.dp).padding(horizontal = 14.dp, vertical = 4.dp)) {
                rows.forEach { m ->
                    val target = m.targetId
                    val spec = when (m.kind) {
                        TicketMetaKind.TIME -> PlanRowSpec(WarmColors.apricot, Icons.Filled.Schedule, "时间", m.text)
                        TicketMetaKind.POINT -> PlanRowSpec(WarmColors.sage, Icons.Filled.Place, "地点", m.text)
                        // target?.let yields null when the row has no target id, and the row is
                        // then not clickable; otherwise the lambda captures the id, so a targetId
                        // of "r1" makes a tap call onOpenRoute("r1").
                        TicketMetaKind.ROUTE -> PlanRowSpec(
                            WarmColors.mist, Icons.Filled.Route, "赛道详情", m.text,
                            onClick = target?.let { { onOpenRoute(it) } },
                        )
                        // Clicks work the same way as on the route row but go to onOpenVenue, and
                        // the row also shows the invite's venue address as a second line.
                        TicketMetaKind.VENUE -> PlanRowSpec(
                            WarmColors.sand, Icons.Filled.Stadium, "集合点详情", m.text, sub = invite.venueAddress,
                            onClick = target?.let { { onOpenVenue(it) } },
                        )
                        TicketMetaKind.PAY -> PlanRowSpec(WarmColors.apricot, Icons.Filled.Payments, "费用", m.text)
                    }
                    PlanRow(spec)
                }
            }
        }

        // A null, empty or whitespace-only note draws nothing.
        invite.note?.takeIf { it.isNotBlank() }?.let { note ->
            Text(
                note,
                Modifier.fillMaxWidth().warmCard(14.dp).padding(14.dp),
                color = SbColors.Neutral.ink,
                fontSize = 14.sp,
            )
        }
        // The hint line appears only when inviteFemaleHint returns text.
        inviteFemaleHint(invite)?.let { Text(it, color = WarmColors.primary, fontSize = 12.sp) }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            when {
                // Branch order matters: the application case is checked first, so a pending
                // application goes to its detail page and never gets the accept and reject buttons
                // of the next branch.
                inviteNeedsMe(invite) && invite.channel == InviteChannel.APPLICATION ->
                    SheetButton("查看详情", primary = true, onClick = onOpenApplicationDetail, modifier = Modifier.weight(1f))
                inviteNeedsMe(invite) -> {
                    // Each button carries weight(1f), so two buttons split the row evenly around
                    // the 10.dp gap and a single button fills it.
                    SheetButton("拒绝", primary = false, onClick = onReject, modifier = Modifier.weight(1f))
                    SheetButton("接受", primary = true, onClick = onAccept, modifier = Modifier.weight(1f))
                }
                else -> SheetButton("关闭", primary = false, onClick = onDismiss, modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * clickable comes after clip and background but before padding, so the touch area covers the whole
 * rounded pill, padding included. primary chooses filled primary with white text; otherwise it is
 * tint with primary-colored text.
 */
@Composable
private fun SheetButton(text: String, primary: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Text(
        text,
        modifier
            .clip(RoundedCornerShape(24.dp))
            .background(if (primary) WarmColors.primary else WarmColors.tint)
            .clickable(onClick = onClick)
            .padding(vertical = 13.dp),
        color = if (primary) Color.White else WarmColors.primary,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
}
