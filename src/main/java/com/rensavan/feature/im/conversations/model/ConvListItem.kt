/*
 * Shared contract for conversation rows: a stable key and a sort timestamp.
 */
package com.rensavan.feature.im.conversations.model

/** 会话列表条目：私聊或活动群。 */
sealed interface ConvListItem {
    val key: String
    val sortAt: Long
}
