/*
 * Renders the share sheet body as a column with two horizontal rows. The first row shows chat
 * targets from ShareSheetUi, followed by a "more" tile. The second row shows the channel actions
 * the caller passes in. A status line below the chat row shows an error, an empty notice or
 * nothing, depending on the state. Every click goes to the caller's lambdas, except the retry
 * text, which calls model.loadTargets directly.
 */
package com.rensavan.feature.share.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.share.social.SheetAction
import com.rensavan.feature.share.social.WeChatScene

/**
 * ShareSheet 内容。
 * 两行：第一行「发送给」会话横滑（末尾「更多」）；第二行分享渠道横滑。
 */
@Composable
internal fun ShareSheetContent(
    state: ShareSheetUi,
    model: ShareSheetViewModel,
    onSendChat: (ShareChatTarget) -> Unit,
    onSystemShare: () -> Unit,
    onWeChat: (WeChatScene) -> Unit,
    onPoster: () -> Unit,
    onCopyLink: () -> Unit,
    onMore: () -> Unit,
    actions: List<SheetAction>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = SbSpacingGenerated.xl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 第一行：发送给 + 会话横滑（最多 8 个，末尾「更多」）
        Text(
            text = "发送给",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
            modifier = Modifier.padding(SbSpacingGenerated.lg),
        )
        // Only the first 8 targets are shown and the rest are reached through "more". With 12
        // targets, the row holds 8 chat items plus the more tile, so 9 entries.
        val shownTargets = state.targets.take(8)
        LazyRow(
            contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // Each target's key gives the item a stable identity as the list changes. Keys must be
            // unique, since LazyRow rejects duplicate keys.
            items(shownTargets, key = { it.key }) { target ->
                ShareChatItem(target, model, onSendChat)
            }
            // The more tile is added even when targets are empty, loading or failed.
            item {
                moreItem(onMore)
            }
        }
        when {
            // Failure is checked first, so the retry text wins even if the loading flag is also
            // set.
            state.targetsFailed -> Text(
                text = "会话加载失败，点此重试",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Brand.primary,
                modifier = Modifier.clickable(onClick = { model.loadTargets() }).padding(
                    horizontal = SbSpacingGenerated.lg,
                    vertical = SbSpacingGenerated.sm,
                ),
            )
            // The empty notice appears only when the load has not failed, is not loading and
            // returned no targets.
            state.targetsLoading || state.targets.isNotEmpty() -> Unit
            else -> Text(
                text = "还没有可以发送的会话",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
                modifier = Modifier.padding(
                    horizontal = SbSpacingGenerated.lg,
                    vertical = SbSpacingGenerated.sm,
                ),
            )
        }

        Spacer(Modifier.height(SbSpacingGenerated.lg))

        // 第二行：分享渠道横滑
        LazyRow(
            contentPadding = PaddingValues(horizontal = SbSpacingGenerated.lg),
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xl),
        ) {
            // Action names serve as keys, so they must be unique. Every item gets the same
            // busyChannel and callbacks.
            items(actions, key = { it.name }) { action ->
                ShareActionItem(action, state.busyChannel, onCopyLink, onSystemShare, onWeChat, onPoster)
            }
        }
    }
}

/** 会话行末尾的「更多」：去选会话页多选发送。 */
@Composable
private fun moreItem(onMore: () -> Unit) {
    // loading is fixed to false here.
    ShareAction(ShareGlyph.MORE, "更多", loading = false, onClick = onMore)
}
