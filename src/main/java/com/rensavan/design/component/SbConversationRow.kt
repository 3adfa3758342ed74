/*
 * Lays out one conversation entry in three horizontal parts: an avatar, a weighted middle column
 * with the title line and last message, and a right column with the time over an unread indicator.
 * The whole row is clickable, and the avatar gets its own click only when onAvatarClick is given.
 * Pinned rows switch to the warm surface colour, and memberAvatars chooses between the group
 * mosaic and a single avatar.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 会话列表行：头像（有 memberAvatars 时为群组拼图）+ 标题 / 最后一条消息 + 时间与未读角标。
 *
 * unreadCount 大于 0 显示数字角标；为 0 而 hasUnread 为 true 时显示红点。置顶行底色略暖，
 * 官方会话在标题旁显示「官方」标签。
 */
@Composable
fun SbConversationRow(
    title: String,
    lastMessage: String,
    time: String,
    unreadCount: Int,
    onClick: () -> Unit,
    hasUnread: Boolean = false,
    memberAvatars: List<String>? = null,
    avatarUrl: String? = null,
    onAvatarClick: (() -> Unit)? = null,
    pinned: Boolean = false,
    isOfficial: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (pinned) SbColors.Neutral.warmSurface else SbColors.Neutral.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without onAvatarClick, the plain Modifier leaves avatar taps to the row's own click.
        val avatarModifier = if (onAvatarClick != null) Modifier.clickable(onClick = onAvatarClick) else Modifier
        // Any non-null list, even an empty one, selects the group avatar, and avatarUrl is then
        // ignored.
        if (memberAvatars != null) {
            SbGroupAvatar(urls = memberAvatars, modifier = avatarModifier)
        } else {
            SbAvatar(imageUrl = avatarUrl, modifier = avatarModifier, fallbackText = title)
        }
        // Weight 1 gives this column all the width left after the avatar and the time column, so
        // long text ellipsizes instead of pushing the time out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // fill = false lets a short title take only its own width so the tag sits right
                // after it, while a long title shrinks and ellipsizes, leaving the tag visible.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.bodyLg,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (isOfficial) {
                    // The tag's background is the brand colour at 12% alpha, under brand-coloured
                    // text.
                    Text(
                        text = "官方",
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(SbColors.Brand.primary.copy(alpha = 0.12f))
                            .padding(horizontal = 4.dp),
                        color = SbColors.Brand.primary,
                        style = SbTypeGenerated.labelSm,
                    )
                }
            }
            Text(
                text = lastMessage,
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.bodyMd,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Right-aligned so the time and the badge line up at the row's end.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            Text(text = time, color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm)
            // A count wins over the dot; with neither, the slot stays empty.
            Box(contentAlignment = Alignment.Center) {
                when {
                    // For example, unreadCount 5 shows a count badge, 0 with hasUnread shows a
                    // dot, and a negative count is treated like 0.
                    unreadCount > 0 -> SbBadge(count = unreadCount)
                    hasUnread -> SbBadge(showDot = true)
                }
            }
        }
    }
}
