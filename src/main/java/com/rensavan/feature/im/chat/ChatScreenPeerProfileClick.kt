package com.rensavan.feature.im.chat

import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.rensavan.feature.im.data.model.ConversationItem
import com.rensavan.feature.im.peerProfileRoute

/** Navigates to the peer's profile page when a route is available. */
internal class ChatScreenPeerProfileClick(
    private val peer: State<ConversationItem>,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        // The peer is read at click time, so the latest state is used.
        val c = peer.value
        // A null route makes the click do nothing.
        peerProfileRoute(c)?.let { navController.navigate(it) }
    }
}
