/*
 * Wraps a direct conversation as a list row.
 */
package com.rensavan.feature.im.conversations.model

import com.rensavan.feature.im.data.model.ConversationItem

/** 私聊条目。 */
data class DirectItem(val conv: ConversationItem) : ConvListItem {
    /**
     * The "d_" prefix keeps these keys apart from the "a_" keys of activity rows.
     */
    override val key: String get() = "d_${conv.id}"
    override val sortAt: Long get() = conv.lastMessageAt ?: 0L
}
