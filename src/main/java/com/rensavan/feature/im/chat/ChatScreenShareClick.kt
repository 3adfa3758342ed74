/*
 * Opens the share target for a card, navigating only when a route exists for its type and id.
 */
package com.rensavan.feature.im.chat

import androidx.navigation.NavController
import com.rensavan.core.share.ShareCard
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.share.link.shareTargetRoute

internal class ChatScreenShareClick(
    private val navController: NavController,
) : (ShareCard) -> Unit {
    override fun invoke(c: ShareCard) {
        // A null route silently ignores the click.
        shareTargetRoute(c.targetType, c.targetId)?.let { navController.navigateSafely(it) }
    }
}
