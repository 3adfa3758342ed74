/*
 * Shows the topic groups from GroupListViewModel's state and reloads them each time the enclosing
 * main tab becomes active. One-off view-model events become a toast or one of two verification
 * dialogs. The screen shows exactly one body: a spinner, a retryable error, an empty message, or a
 * LazyColumn with a header and one GroupCard per group. GroupCard draws a cover gradient chosen by
 * groupCoverGradient, chips, and a trailing status chip or join button, and sends taps back
 * through onOpen and onJoin. Each dialog's confirm action clears its own state before calling
 * onGoKyc.
 */
package com.rensavan.feature.group.list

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonSize
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbModal
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbStatusTone
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.group.api.dto.GroupItemDto
import com.rensavan.feature.shell.main.LocalMainTabActive
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun GroupListScreen(
    model: GroupListViewModel = koinViewModel(),
    onOpenDetail: (groupId: String, groupName: String, memberCount: Int) -> Unit,
    onGoKyc: () -> Unit,
) {
    // Collecting ui as Compose state means every emission from model.ui recomposes the screen.
    val ui by model.ui.collectAsState()
    // Overlay state is held here: null or false means hidden. It lives in remember, so it survives
    // recomposition but not a configuration change.
    var toastMsg by remember { mutableStateOf<String?>(null) }
    var showVerifyDialog by remember { mutableStateOf(false) }
    var upgradeMessage by remember { mutableStateOf<String?>(null) }

    val tabActive = LocalMainTabActive.current
    // The effect is keyed on tabActive, so it restarts whenever the flag flips. load therefore
    // runs on the first composition while active and on every false-to-true switch.
    LaunchedEffect(tabActive) {
        if (tabActive) {
            model.load()
        }
    }

    // Keyed on model, so the events flow is collected once per view-model instance. collectLatest
    // would cancel an unfinished handler when a newer event arrives, but each handler here only
    // assigns state.
    LaunchedEffect(model) {
        model.events.collectLatest { event ->
            when (event) {
                is GroupListEvent.Toast -> toastMsg = event.message
                is GroupListEvent.VerifyRequired -> {
                    // This is a flag rather than a counter, so repeated VerifyRequired events
                    // still show a single dialog.
                    showVerifyDialog = true
                }
                is GroupListEvent.UpgradeRequired -> {
                    // A non-null message opens the upgrade dialog and is also used as its
                    // description text.
                    upgradeMessage = event.message
                }
            }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        when {
            // Branch order matters. The spinner and the error page only replace an empty list, so
            // a reload or a failure with groups already loaded keeps the list on screen.
            ui.loading && ui.groups.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = SbColors.Brand.primary)
                }
            }
            ui.error != null && ui.groups.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // Retry calls load again. Which branch is shown next depends only on the new
                    // ui state.
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        actionLabel = "重试",
                        onAction = { model.load() },
                    )
                }
            }
            // This branch is reached when the list is empty and there is neither loading nor an
            // error.
            ui.groups.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    SbEmptyState(
                        title = "当前城市暂无话题群，敬请期待",
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(SbSpacingGenerated.lg),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                ) {
                    // The header is always the first list item. ambassador is passed as null, so
                    // the header's ambassador line never shows on this screen.
                    item {
                        FeatureGroupHeader(
                            title = "话题群",
                            sub = "同城、同兴趣，有话就在群里聊",
                            ambassador = null,
                        )
                    }

                    // Items are keyed by group id, so each card's slot follows its group across
                    // reloads. Ids must be unique within the list, because LazyColumn rejects
                    // duplicate keys. Only the card whose id equals ui.joiningGroupId shows a
                    // loading button.
                    items(ui.groups, key = { it.id }) { group ->
                        GroupCard(
                            group = group,
                            joining = group.id == ui.joiningGroupId,
                            onOpen = {
                                onOpenDetail(group.id, group.name, group.memberCount)
                            },
                            onJoin = { model.join(group.id) },
                        )
                    }
                }
            }
        }

        // The state is copied into a local val so the null check smart-casts it.
        val toast = toastMsg
        if (toast != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = SbSpacingGenerated.xxl * 2),
            ) {
                SbToast(message = toast)
            }
            // The effect is keyed on the message text. A different message restarts the 2000 ms
            // timer. Setting the same text again is not a state change, so the timer is not
            // extended. Clearing toastMsg removes this effect from composition.
            LaunchedEffect(toast) {
                delay(2000)
                toastMsg = null
            }
        }

        // Confirm, cancel and dismiss all reset the flag, so the dialog cannot stay stuck open.
        if (showVerifyDialog) {
            SbModal(
                title = "需要实名认证",
                description = "加入需完成实名+性别校验",
                primaryAction = ModalAction("去认证", {
                    // The flag is cleared before navigating, so the dialog is not shown again when
                    // the user comes back.
                    showVerifyDialog = false
                    onGoKyc()
                }),
                secondaryAction = ModalAction("取消", { showVerifyDialog = false }),
                onDismiss = { showVerifyDialog = false },
            )
        }

        // A local copy again allows the smart cast; setting upgradeMessage to null is what closes
        // this dialog.
        val upgradeMsg = upgradeMessage
        if (upgradeMsg != null) {
            SbModal(
                title = "需要人脸核验",
                description = upgradeMsg,
                primaryAction = ModalAction("去完成人脸核验", {
                    upgradeMessage = null
                    onGoKyc()
                }),
                secondaryAction = ModalAction("取消", { upgradeMessage = null }),
                onDismiss = { upgradeMessage = null },
            )
        }
    }
}

@Composable
internal fun GroupCard(
    group: GroupItemDto,
    joining: Boolean,
    onOpen: () -> Unit,
    onJoin: () -> Unit,
) {
    // Only joined groups are clickable as a whole card. Groups not yet joined respond only to the
    // trailing button.
    SbCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (group.joined) onOpen else null,
        0.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The 76 dp cover draws the category gradient, with the group name pinned to its
            // bottom-start corner.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(76.dp)
                    .background(
                        brush = Brush.linearGradient(groupCoverGradient(group.topicCategory)),
                    ),
                contentAlignment = Alignment.BottomStart,
            ) {
                Text(
                    text = group.name,
                    modifier = Modifier.padding(SbSpacingGenerated.md),
                    color = SbColors.Neutral.surface,
                    style = SbTypeGenerated.titleMd,
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(SbSpacingGenerated.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this column all remaining width, so the trailing chip or button
                // keeps its natural size.
                Column(modifier = Modifier.weight(1f)) {
                    androidx.compose.foundation.layout.Row(
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                    ) {
                        SbChip(label = groupTopicCategoryLabel(group.topicCategory))
                        SbChip(label = "${group.memberCount} 位成员")
                    }
                    // Both branches show today's message count. A non-null ambassadorNickname only
                    // adds an extra leading label; the nickname itself is not displayed.
                    if (group.ambassadorNickname != null) {
                        Spacer(Modifier.height(SbSpacingGenerated.xs))
                        Text(
                            text = "本周话题：今日 ${group.todayMessageCount} 条发言",
                            color = SbColors.Neutral.ink2,
                            style = SbTypeGenerated.labelMd,
                        )
                    } else {
                        Spacer(Modifier.height(SbSpacingGenerated.xs))
                        Text(
                            text = "今日 ${group.todayMessageCount} 条发言",
                            color = SbColors.Neutral.ink2,
                            style = SbTypeGenerated.labelMd,
                        )
                    }
                }
                Spacer(Modifier.width(SbSpacingGenerated.md))
                // joined takes precedence over isFull. A full group still gets a button wired to
                // onJoin, in the Ghost variant, so what happens next is decided by the view model.
                if (group.joined) {
                    SbStatusChip(label = "已加入", tone = SbStatusTone.Accepted)
                } else if (group.isFull) {
                    SbButton(
                        text = "已满",
                        onClick = onJoin,
                        variant = SbButtonVariant.Ghost,
                        size = SbButtonSize.Sm,
                        loading = joining,
                    )
                } else {
                    SbButton(
                        text = "加入",
                        onClick = onJoin,
                        variant = SbButtonVariant.Primary,
                        size = SbButtonSize.Sm,
                        loading = joining,
                    )
                }
            }
        }
    }
}

/**
 * This maps a topic category code to a two-stop gradient, and linearGradient draws the first color
 * at the start. Only the three listed codes have their own colors; any other string, including an
 * empty one, falls through to the default pair.
 */
private fun groupCoverGradient(category: String): List<Color> {
    return when (category) {
        "BADMINTON_SIS" -> listOf(
            SbColors.Brand.secondary.copy(alpha = 0.6f),
            SbColors.Brand.secondary,
        )
        "RUNNING_SHE" -> listOf(
            SbColors.Brand.primarySoft,
            SbColors.Brand.primary,
        )
        "CYCLING_GIRL" -> listOf(
            SbColors.Sport.cycling,
            SbColors.Brand.secondary.copy(alpha = 0.7f),
        )
        else -> listOf(
            SbColors.Brand.secondarySoft.copy(alpha = 0.7f),
            SbColors.Brand.secondary,
        )
    }
}

/** 列表顶部说明：标题、副标题，有大使时再加一行大使昵称。 */
@Composable
private fun FeatureGroupHeader(title: String, sub: String, ambassador: String?) {
    // Title and subtitle are always shown. The ambassador line and its spacer are added only when
    // ambassador is non-null.
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
        Spacer(Modifier.height(SbSpacingGenerated.xs))
        Text(text = sub, color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        if (ambassador != null) {
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(text = "群大使：$ambassador", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
        }
    }
}
