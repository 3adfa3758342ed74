/*
 * Shows the user's invites in two tabs, sent and received, driven by InvitesViewModel's outgoing
 * flag, ui state and toast flow. The screen loads data once, then re-renders whenever those flows
 * emit: the segmented tabs call switchTab, and the ui state picks a spinner, an error text, an
 * empty placeholder or a list. Each list row goes through InviteRow, which maps status to a chip,
 * formats the creation date and offers actions by status and direction, routing them back to
 * accept, reject or cancel on the model, or to the chat route. Toast messages appear at the bottom
 * and clear themselves after two seconds.
 */
package com.rensavan.feature.match.invites

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbStatusTone
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.Invite
import com.rensavan.feature.match.data.model.InviteStatus
import com.rensavan.feature.match.ui.UiState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MyInvitesScreen(
    navController: NavController,
    model: InvitesViewModel = koinViewModel(),
) {
    // True means the sent tab; the same value drives tab highlighting and which actions each row
    // offers.
    val outgoing by model.outgoing.collectAsState()
    val ui by model.ui.collectAsState()
    // Null means no toast is showing; the toast block further down is composed only while this
    // holds a message.
    var toastMsg by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so load runs when the screen enters composition, not on each recomposition;
    // leaving and re-entering composition runs it again.
    LaunchedEffect(Unit) { model.load() }
    // Each emitted message replaces the current one. An identical string arriving while it is
    // still shown leaves the state unchanged, so the two-second timer below is not restarted.
    LaunchedEffect(model) { model.toast.collectLatest { toastMsg = it } }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的邀请",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回"),
            )
        },
        containerColor = SbColors.Neutral.surface,
    ) { pad ->
        Box(modifier = Modifier.fillMaxSize()) {
            // Scaffold padding goes only on this column; the toast sits in the outer Box and
            // aligns against the full screen.
            Column(modifier = Modifier.fillMaxSize().padding(pad)) {
                // The skeleton-coloured row with 3dp inner padding forms the track of a segmented
                // control, and the selected SegTab paints a lighter pill inside it.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(SbSpacingGenerated.lg)
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .background(SbColors.Functional.skeleton)
                        .padding(3.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    // The two tabs get complementary flags, so exactly one is highlighted at any
                    // time.
                    SegTab("我发出的", outgoing) { model.switchTab(true) }
                    SegTab("我收到的", !outgoing) { model.switchTab(false) }
                }
                // 列表 — 填满剩余空间
                Box(modifier = Modifier.fillMaxSize()) {
                    // Binding ui to s lets the branches smart-cast, which a delegated property
                    // would not allow.
                    when (val s = ui) {
                        is UiState.Loading -> androidx.compose.material3.CircularProgressIndicator(modifier = Modifier.align(androidx.compose.ui.Alignment.Center))
                        is UiState.Error -> androidx.compose.material3.Text(s.message, modifier = Modifier.align(androidx.compose.ui.Alignment.Center))
                        is UiState.Idle -> {}
                        is UiState.Success -> {
                            if (s.data.isEmpty()) {
                                androidx.compose.material3.Text(
                                    "暂无邀请",
                                    modifier = Modifier.align(androidx.compose.ui.Alignment.Center),
                                    color = SbColors.Neutral.ink2,
                                )
                            } else {
                                androidx.compose.foundation.lazy.LazyColumn(
                                    modifier = Modifier.fillMaxSize().padding(SbSpacingGenerated.lg),
                                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                                ) {
                                    // Rows are keyed by invite id, so each row keeps its identity
                                    // when the list changes after an action; ids must be unique
                                    // within the list, because LazyColumn rejects duplicate keys.
                                    // When conversationId is null, the chat click does nothing.
                                    items(s.data, key = { it.id }) { invite ->
                                        InviteRow(
                                            invite = invite,
                                            outgoing = outgoing,
                                            onAccept = { model.accept(invite.id) },
                                            onReject = { model.reject(invite.id) },
                                            onCancel = { model.cancel(invite.id) },
                                            onEnterChat = { invite.conversationId?.let { navController.navigate("im/chat/$it") } },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Toast — Box 直接子元素用 Modifier.align
            toastMsg?.let { msg ->
                Box(
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxxl),
                ) {
                    SbToast(msg)
                }
                // Keyed on the message, so a new, different message cancels the pending delay and
                // starts a fresh 2000 ms. Once toastMsg turns null, this block leaves composition
                // and the effect is cancelled.
                LaunchedEffect(msg) {
                    kotlinx.coroutines.delay(2000)
                    toastMsg = null
                }
            }
        }
    }
}

@Composable
private fun RowScope.SegTab(text: String, selected: Boolean, onClick: () -> Unit) {
    // weight(1f) gives both tabs equal width of the row, which is why SegTab is a RowScope
    // extension and only callable inside a Row.
    Box(
        modifier = Modifier
            .weight(1f)
            .clip(RoundedCornerShape(SbRadiusGenerated.sm))
            .background(if (selected) SbColors.Neutral.warmSurface else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(vertical = SbSpacingGenerated.sm),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) SbColors.Brand.primary else SbColors.Neutral.ink2,
            style = SbTypeGenerated.bodyMd,
        )
    }
}

// ─── 邀请卡片 ────────────────────────────────────────────────────────────────

private fun inviteStatusDisplay(s: InviteStatus): Pair<String, SbStatusTone> = when (s) {
    // As an expression, this when must cover every InviteStatus constant, so adding a status
    // breaks compilation here until it gets a label and tone.
    InviteStatus.PENDING -> "待处理" to SbStatusTone.Pending
    InviteStatus.ACCEPTED -> "已接受" to SbStatusTone.Accepted
    InviteStatus.REJECTED -> "已拒绝" to SbStatusTone.Rejected
    // Cancelled shares the Rejected tone but keeps its own label.
    InviteStatus.CANCELLED -> "已取消" to SbStatusTone.Rejected
    InviteStatus.EXPIRED -> "已过期" to SbStatusTone.Expired
}

/**
 * Only month and day are shown, in the device's time zone. For example, 0 ms gives 1月1日 in UTC+8
 * but 12月31日 in UTC-5.
 */
private fun formatInviteDate(epochMs: Long): String {
    val dt = Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(TimeZone.currentSystemDefault())
    return "${dt.monthNumber}月${dt.dayOfMonth}日"
}

@Composable
internal fun InviteRow(
    invite: Invite,
    outgoing: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    onCancel: () -> Unit,
    onEnterChat: () -> Unit,
) {
    // The pair from inviteStatusDisplay is unpacked into chip text and tone.
    val (label, tone) = inviteStatusDisplay(invite.status)

    SbCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Taking the remaining width here keeps the status chip pinned at the end, and a
                // long nickname ellipsizes instead of pushing the chip off.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null nickname falls back to the same placeholder for the avatar text and
                    // the name line.
                    SbAvatar(imageUrl = invite.peerAvatarUrl, size = SbAvatarSize.Md, fallbackText = invite.peerNickname ?: "搭子")
                    Column {
                        Text(invite.peerNickname ?: "搭子", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // 运动类型
                        Text(invite.sportType.label, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    }
                }
                SbStatusChip(label, tone)
            }
            // 备注
            invite.note?.let { note ->
                Text(note, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = SbSpacingGenerated.xs))
            }
            // 日期
            Text(
                formatInviteDate(invite.createdAt),
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
                modifier = Modifier.padding(top = SbSpacingGenerated.xs),
            )
            // 操作按钮
            if (invite.status == InviteStatus.PENDING || invite.status == InviteStatus.ACCEPTED) {
                // Only pending and accepted invites get an action row; rejected, cancelled and
                // expired invites show none. spacedBy with Alignment.End packs the actions to the
                // right.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = SbSpacingGenerated.sm),
                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg, Alignment.End),
                ) {
                    // A received pending invite offers reject and accept.
                    if (invite.status == InviteStatus.PENDING && !outgoing) {
                        Text("拒绝", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2, modifier = Modifier.clickable(onClick = onReject))
                        Text("接受", style = SbTypeGenerated.bodyMd, color = SbColors.Brand.primary, modifier = Modifier.clickable(onClick = onAccept))
                    }
                    // A sent pending invite can only be withdrawn, which calls onCancel.
                    if (invite.status == InviteStatus.PENDING && outgoing) {
                        Text("撤回", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2, modifier = Modifier.clickable(onClick = onCancel))
                    }
                    // The chat entry appears for accepted invites in both tabs. The route carries
                    // the conversation id the invite holds.
                    if (invite.status == InviteStatus.ACCEPTED) {
                        // RoundedCornerShape(50) is a percentage of the size, which gives the chat
                        // entry fully rounded ends.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(SbColors.Brand.primary.copy(alpha = 0.1f))
                                .clickable(onClick = onEnterChat)
                                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.xs),
                        ) {
                            Text("进入聊天 ›", style = SbTypeGenerated.bodyMd, color = SbColors.Brand.primary)
                        }
                    }
                }
            }
        }
    }
}
