/*
 * Chat holds what opening a conversation needs; Detail is a single argument-free object.
 */
package com.rensavan.feature.invite

/** 行内动作：跳聊天或进详情。 */
sealed interface InviteRowAction {
    data class Chat(
        val conversationId: String,
        /** 约单卡状态。 */
        val appStatus: String
    ) : InviteRowAction
    data object Detail : InviteRowAction
}
