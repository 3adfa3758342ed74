package com.rensavan.feature.match.invites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.rensavan.feature.match.data.model.Invite

@Composable
private fun LazyItemScope.InviteListItem(
    index: Int,
    items: List<Invite>,
    viewModel: InvitesViewModel,
    navController: NavController,
    outgoing: State<*>,
) {
    // Index must be within items, otherwise this throws.
    val invite = items[index]
    val over = isOutgoing(outgoing)
    // Each callback captures this invite's id; DM does nothing when conversationId is null.
    InviteRow(
        invite = invite,
        outgoing = over,
        onAccept = { viewModel.accept(invite.id) },
        onReject = { viewModel.reject(invite.id) },
        onCancel = { viewModel.cancel(invite.id) },
        onDm = {
            val cid = invite.conversationId
            if (cid != null) navController.navigate("im/chat/$cid")
        },
    )
}
