/*
 * Pure helpers for the share screen. They merge direct chats and activity chats into one target
 * list, toggle a capped multi-selection, summarise per-target send results, and decide whether a
 * record may be shared. None keeps state; each builds a new value from its inputs.
 */
package com.rensavan.feature.share.ui

import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.share.data.ShareSendItem

/**
 * 两路会话列表（私聊 + 活动群）合并为统一分享目标：过滤 official 私聊，
 * 按末条消息时间统一倒序（无时间按 0 计）。
 */
fun mergeShareTargets(
    direct: List<ConversationItem>,
    acts: List<ShareActivityChat>,
): List<ShareChatTarget> {
    // Official direct chats are dropped before mapping, and a missing peer nickname falls back to
    // a fixed title.
    val directTargets = direct.filter { !it.official }.map {
        ShareChatTarget(
            kind = ShareChatTarget.Kind.CONVERSATION,
            id = it.id,
            title = it.peerNickname ?: "搭子",
            avatarUrl = it.peerAvatarUrl,
            sortAt = it.lastMessageAt ?: 0L,
        )
    }
    val actTargets = acts.map {
        ShareChatTarget(
            kind = ShareChatTarget.Kind.ACTIVITY,
            id = it.activityId,
            title = it.title,
            avatarUrl = it.coverUrl,
            sortAt = it.lastMessageAt ?: 0L,
        )
    }
    // The sort is stable, so ties such as two targets with sortAt 0 keep direct chats ahead of
    // activities.
    return (directTargets + actTargets).sortedByDescending { it.sortAt }
}

/** 纯函数：切换选中，已选数量达到上限（默认 9）时拦截。 */
fun toggleSelection(selected: List<String>, key: String, max: Int = 9): SelectionResult =
    when {
        key in selected -> SelectionResult(selected - key, false)
        // Only additions are blocked. With max 9 and 9 selected, a new key returns the same list
        // with true, while an already selected key is still removed.
        selected.size >= max -> SelectionResult(selected, true)
        else -> SelectionResult(selected + key, false)
    }

/** 全员结果聚合文案：全部成功为「已发送」、部分失败列出。 */
fun sendSummary(results: List<ShareSendItem>): String {
    val ok = results.count { it.ok }
    val failed = results.filter { !it.ok }
    // Only successful sends whose noteOk is exactly false count here; a null noteOk does not.
    val noteDropped = results.any { it.ok && it.noteOk == false }
    val base = when {
        failed.isEmpty() -> "已发送"
        // Only the first failure's message is shown, and a null message falls back to the generic
        // text.
        ok == 0 -> "发送失败：${failed.first().message ?: "发送失败"}"
        else -> "已发送 $ok 个，${failed.size} 个失败：${failed.first().message ?: "发送失败"}"
    }
    return if (noteDropped) "$base（附言未发送：内容不合规）" else base
}

/** 帖子分享入口可见性：作者本人 + PUBLIC。 */
fun isRecordShareable(myUid: String?, authorUid: String?, visibility: String?): Boolean =
    myUid != null && myUid == authorUid && visibility == "PUBLIC"
