/*
 * Display model for one group message, carrying its like, review and recall state.
 */
package com.rensavan.feature.group.detail

data class GroupUiMessage(
    val id: String,                 // 服务器 msg_id
    val clientMsgId: String? = null,
    val topicId: String? = null,
    val uid: String,
    val type: String,
    val content: String,
    val mediaUrl: String? = null,
    val likeCount: Int = 0,
    val liked: Boolean = false,
    val reviewStatus: String = "APPROVED",
    val isRecalled: Boolean = false,
    val createdAt: Long,
    val pending: Boolean = false,   // 乐观未落库
) {
    /**
     * True when the message is recalled or reviewStatus is exactly "REJECTED"; under the
     * "APPROVED" default a message stays shown unless one of these is set.
     */
    val removed: Boolean get() = isRecalled || reviewStatus == "REJECTED"
}
