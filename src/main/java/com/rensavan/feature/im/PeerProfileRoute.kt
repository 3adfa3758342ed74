/*
 * Maps a conversation peer to its profile route, giving null for missing or official peers.
 */
package com.rensavan.feature.im

import com.rensavan.feature.im.data.model.ConversationItem

/** 系统会话没有对方资料页，返回 null */
fun peerProfileRoute(peer: ConversationItem?): String? {
    if (peer == null || peer.official) return null
    return "profile/view/${peer.peerUserId}"
}
