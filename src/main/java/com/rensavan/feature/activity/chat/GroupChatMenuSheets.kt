/*
 * Three bottom sheets for a group chat: a settings menu, a member list and an announcement viewer
 * and editor. None of them changes chat data itself; each reports taps through callbacks (an
 * action enum, a member uid, or the saved announcement text) and leaves dismissal to the caller
 * through onDismiss. The menu and member sheets hold no state. The announcement sheet keeps local
 * edit-mode and draft state, and it always displays the announcement passed in, so a saved value
 * appears only once the caller supplies it.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbSheetMenuRow
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.api.dto.ActivityMemberDto

/**
 * 群聊设置入口面板：群成员 / 群公告 / 置顶聊天 / 查找聊天记录。
 */
@Composable
fun GroupChatMenuSheet(
  pinned: Boolean,
  onAction: (GroupChatMenuAction) -> Unit,
  onDismiss: () -> Unit,
) {
  // Rows stack inside the sheet in the order they are written here; closing the sheet is left
  // entirely to the caller's onDismiss.
  SbBottomSheet(onDismiss = onDismiss) {
    Text(
      "群聊设置",
      modifier = Modifier.padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
      style = SbTypeGenerated.titleMd,
      color = SbColors.Neutral.ink,
    )
    // Each row only emits its enum value and does not close the sheet, so the caller must dismiss
    // it if needed.
    SbSheetMenuRow(icon = Icons.Filled.People, label = "群成员", onClick = { onAction(GroupChatMenuAction.MEMBERS) })
    SbSheetMenuRow(icon = Icons.Filled.Campaign, label = "群公告", onClick = { onAction(GroupChatMenuAction.ANNOUNCEMENT) })
    // Pinning and unpinning both send the same PIN action; only the label follows the pinned flag,
    // so the caller decides the direction from its own state.
    SbSheetMenuRow(
      icon = Icons.Filled.PushPin,
      label = if (pinned) "取消置顶聊天" else "置顶聊天",
      onClick = { onAction(GroupChatMenuAction.PIN) },
      showChevron = false,
    )
    SbSheetMenuRow(icon = Icons.Filled.Search, label = "查找聊天记录", onClick = { onAction(GroupChatMenuAction.SEARCH) })
  }
}

/** 群成员列表：点成员打开个人主页 */
@Composable
fun GroupMembersSheet(
  members: List<ActivityMemberDto>,
  loading: Boolean,
  onOpenProfile: (String) -> Unit,
  onDismiss: () -> Unit,
) {
  SbBottomSheet(onDismiss = onDismiss) {
    // The count in the title comes from the current list, so while a reload runs it still shows
    // the size of the list already held.
    Text(
      "群成员（${members.size}）",
      modifier = Modifier.padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
      style = SbTypeGenerated.titleMd,
      color = SbColors.Neutral.ink,
    )
    // Branch order matters: the spinner appears only when loading with nothing to show, so a
    // reload over an existing list keeps the list, and an empty result shows the empty text.
    when {
      loading && members.isEmpty() -> Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.xxxl),
        contentAlignment = Alignment.Center,
      ) {
        CircularProgressIndicator(color = SbColors.Brand.primary)
      }
      members.isEmpty() -> Text(
        "暂无群成员",
        modifier = Modifier.fillMaxWidth().padding(vertical = SbSpacingGenerated.xxxl),
        style = SbTypeGenerated.bodyMd,
        color = SbColors.Neutral.ink3,
        textAlign = TextAlign.Center,
      )
      else -> LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
        // Rows are keyed by uid inside a list capped at 420dp high, so the uids must be unique,
        // because LazyColumn rejects duplicate keys.
        items(members, key = { it.uid }) { m ->
          Row(
            modifier = Modifier
              .fillMaxWidth()
              .clickable { onOpenProfile(m.uid) }
              .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
          ) {
            // A null nickname falls back to the same generic member label for both the avatar text
            // and the name.
            SbAvatar(imageUrl = m.avatarUrl, fallbackText = m.nickname ?: "成员", size = SbAvatarSize.Sm)
            Text(
              m.nickname ?: "成员",
              modifier = Modifier.weight(1f),
              style = SbTypeGenerated.bodyMd,
              color = SbColors.Neutral.ink,
            )
            // The match is exact, so any other role value, including null or a different casing,
            // shows no leader chip.
            if (m.role == "LEADER") {
              SbChip(label = "领队", selected = true)
            }
          }
        }
      }
    }
  }
}

/** 群公告：领队可编辑（发布/编辑），成员只读 */
@Composable
fun GroupAnnouncementSheet(
  announcement: String?,
  isLeader: Boolean,
  onSave: (String?) -> Unit,
  onDismiss: () -> Unit,
) {
  // Both values are local to this sheet; the draft is refilled from announcement whenever editing
  // starts, so its initial value matters little.
  var editing by remember { mutableStateOf(false) }
  var draft by remember { mutableStateOf(TextFieldValue(announcement.orEmpty())) }
  SbBottomSheet(onDismiss = onDismiss) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Text(
        "群公告",
        modifier = Modifier.weight(1f),
        style = SbTypeGenerated.titleMd,
        color = SbColors.Neutral.ink,
      )
      // Only a leader who is not already editing sees this trigger; it reads "publish" when the
      // announcement is null or blank and "edit" otherwise.
      if (isLeader && !editing) {
        Text(
          if (announcement.isNullOrBlank()) "发布" else "编辑",
          modifier = Modifier.clickable {
            // The draft is reloaded from the current announcement so that text left over from a
            // cancelled edit is discarded.
            draft = TextFieldValue(announcement.orEmpty())
            editing = true
          },
          style = SbTypeGenerated.labelMd,
          color = SbColors.Brand.primary,
        )
      }
    }
    if (editing) {
      // Only the plain text is kept; each change wraps the new string in a fresh TextFieldValue.
      SbTextField(
        value = draft.text,
        onValueChange = { draft = TextFieldValue(it) },
        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp).padding(horizontal = SbSpacingGenerated.md),
        placeholder = "输入群公告，让成员了解集合时间地点等（提交需通过审核）",
        singleLine = false,
      )
      Row(
        modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.md),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalAlignment = Alignment.Top,
      ) {
        // Cancel only leaves edit mode; the announcement is untouched and the draft is overwritten
        // on the next edit.
        SbButton(
          text = "取消",
          onClick = { editing = false },
          modifier = Modifier.weight(1f),
          variant = SbButtonVariant.Secondary,
        )
        // The text is trimmed, so "  meet at 9 " is saved as "meet at 9", and whitespace-only
        // input is saved as null; edit mode ends at once whatever the caller does with the value.
        SbButton(
          text = "保存",
          onClick = {
            val v = draft.text.trim()
            onSave(if (v.isBlank()) null else v)
            editing = false
          },
          modifier = Modifier.weight(1f),
          variant = SbButtonVariant.Primary,
        )
      }
    } else {
      // The read-only view uses the muted colour for the placeholder text shown when the
      // announcement is null or blank.
      Text(
        if (announcement.isNullOrBlank()) "暂无群公告" else announcement,
        modifier = Modifier.fillMaxWidth().heightIn(min = 80.dp).padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
        style = SbTypeGenerated.bodyMd,
        color = if (announcement.isNullOrBlank()) SbColors.Neutral.ink3 else SbColors.Neutral.ink,
      )
    }
    // Fixed bottom gap so the last content does not sit against the sheet edge.
    Box(modifier = Modifier.height(SbSpacingGenerated.md))
  }
}
