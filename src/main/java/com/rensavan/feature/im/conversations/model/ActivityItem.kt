package com.rensavan.feature.im.conversations.model

/**
 * 活动群条目。
 *
 * @param memberAvatars 成员头像 URL 列表。
 * @param pinned        是否置顶。
 * @param lastMessageAt 最后一条消息时间；排序时无消息当 0。
 */
data class ActivityItem(
    val activityId: String,
    val title: String,
    val coverUrl: String?,
    val lastMessageAt: Long?,
    val lastMessagePreview: String?,
    val hasUnread: Boolean,
    val memberAvatars: List<String> = emptyList(),
    val pinned: Boolean = false,
) : ConvListItem {
    /**
     * The "a_" prefix keeps this key distinct from a direct chat's "d_" key that has the same id.
     */
    override val key: String get() = "a_$activityId"
    override val sortAt: Long get() = lastMessageAt ?: 0L
}
