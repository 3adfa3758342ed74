/*
 * Holds one conversation or activity a share can go to; key prefixes the id by kind, so equal ids
 * of different kinds stay distinct.
 */
package com.rensavan.feature.share.ui

data class ShareChatTarget(
    val kind: Kind,
    val id: String,
    val title: String,
    val avatarUrl: String?,
    val sortAt: Long,
) {
    enum class Kind { CONVERSATION, ACTIVITY }

    // "d_"=会话、"a_"=组局。
    val key: String get() = when (kind) {
        Kind.CONVERSATION -> "d_$id"
        Kind.ACTIVITY -> "a_$id"
    }
}
