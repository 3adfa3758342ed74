/*
 * Shows the applications the user has received, reading state from the view model's ui flow and
 * asking it to load once when the screen opens. The body shows one of four states, checked in
 * order: a spinner, an error with retry, an empty state, or the list. Above the list, a
 * pending-count chip appears when the count is positive. Each row takes its preview text from the
 * application's own note, or from the model's note text table when the note is blank. Tapping a
 * pending row navigates to a detail route built from that row's fields.
 */
package com.rensavan.feature.application.inbox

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbStatusTone
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.application.api.dto.ApplicationDto
import com.rensavan.feature.application.hexEncodeForNav
import com.rensavan.feature.application.ui.applicationStatusTone
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.relativeTime
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ApplicationInboxScreen(
    navController: NavController,
    model: ApplicationInboxViewModel = koinViewModel(),
) {
    // Delegating with by makes each read of ui return the latest emitted value, and each new
    // emission recomposes the screen.
    val ui by model.ui.collectAsState()

    // The Unit key runs load only when the screen first enters composition, not on every
    // recomposition. The retry button calls the same load.
    LaunchedEffect(Unit) { model.load() }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "收到的申请",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, {
                    navController.popBackStackSafely()
                }, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // Branch order matters: loading hides any error or items, and an error hides the list.
            // Items show only when loading is false and error is null.
            when {
                ui.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                ui.error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SbEmptyState(
                        title = "加载失败",
                        body = ui.error,
                        actionLabel = "重试",
                        onAction = { model.load() },
                    )
                }
                ui.items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SbEmptyState(title = "还没有收到的申请")
                }
                else -> {
                    Column(Modifier.fillMaxSize()) {
                        // The chip is skipped when pendingCount is zero, so a list with no pending
                        // items shows no header row.
                        if (ui.pendingCount > 0) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(
                                        horizontal = SbSpacingGenerated.lg,
                                        vertical = SbSpacingGenerated.sm,
                                    ),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                SbStatusChip(label = "${ui.pendingCount} 条待处理", tone = SbStatusTone.Pending)
                            }
                        }
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(SbSpacingGenerated.lg),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                        ) {
                            // Keying rows by id keeps each row's state tied to its application
                            // when the list changes. LazyColumn rejects duplicate keys, so ids
                            // must be unique within items.
                            items(ui.items, key = { it.id }) {
                                // A null or blank note falls through to applicationNoteText. For
                                // example, a note of "  " counts as missing, and the row shows the
                                // text for suggestedTextId from noteTexts instead.
                                val note = it.note?.takeIf { n -> n.isNotBlank() }
                                    ?: applicationNoteText(it.suggestedTextId, ui.noteTexts)
                                InboxRow(
                                    item = it,
                                    noteText = note,
                                    onClick = { navController.navigate(detailRoute(it)) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Puts id in the path, then always adds maleUid and createdAt as query parameters. suggestedTextId
 * and a non-blank note are added only when present. For example, id 7, maleUid 42 and createdAt
 * 1700, with no suggestion or note, give applications/detail/7?maleUid=42&createdAt=1700. Only the
 * note is passed through hexEncodeForNav; the other values are appended as they are.
 */
private fun detailRoute(item: ApplicationDto): String = buildString {
    append("applications/detail/")
    append(item.id)
    append("?maleUid=")
    append(item.maleUid)
    append("&createdAt=")
    append(item.createdAt)
    item.suggestedTextId?.let {
        append("&suggestedTextId=")
        append(it)
    }
    // 申请自带的非空留言经编码后直接传给详情页。
    item.note?.takeIf { it.isNotBlank() }?.let {
        append("&note=")
        append(hexEncodeForNav(it))
    }
}

@Composable
private fun InboxRow(
    item: ApplicationDto,
    noteText: String,
    onClick: () -> Unit,
) {
    SbCard(
        modifier = Modifier.fillMaxWidth(),
        // 仅待处理申请可点击进入详情页。
        onClick = onClick.takeIf { item.status == "PENDING" },
    ) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(SbSpacingGenerated.md), Alignment.CenterVertically) {
            // Uses the same applicantDisplayName as the title below, so the avatar's fallback text
            // and the heading match.
            SbAvatar(
                imageUrl = item.maleAvatarUrl,
                fallbackText = applicantDisplayName(item),
                size = SbAvatarSize.Md,
            )
            // Weight lets this row fill the space beside the avatar. The inner column's own weight
            // lets the text shrink while the status chip keeps its natural width.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The end padding keeps the text column apart from the status chip.
                Column(Modifier.weight(1f).padding(end = SbSpacingGenerated.sm)) {
                    Text(
                        applicantDisplayName(item),
                        style = SbTypeGenerated.titleMd,
                        color = SbColors.Neutral.ink,
                    )
                    // 单行预览，过长以省略号结尾。
                    Text(
                        noteText,
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.ink2,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    // Shows createdAt as a time relative to now, formatted by relativeTime.
                    Text(
                        relativeTime(item.createdAt),
                        style = SbTypeGenerated.labelMd,
                        color = SbColors.Neutral.ink3,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
                // The label and the tone both come from the raw status string, so the chip's
                // wording and colour follow the same value that decides whether the card is
                // clickable.
                SbStatusChip(
                    label = inboxStatusLabel(item.status),
                    tone = applicationStatusTone(item.status),
                )
            }
        }
    }
}
