/*
 * Callback that opens a share card's target, using a route built from the card's target type and
 * id.
 */
package com.rensavan.feature.activity.chat

import androidx.navigation.NavController
import com.rensavan.core.share.ShareCard
import com.rensavan.feature.common.nav.navigateSafely
import com.rensavan.feature.share.link.shareTargetRoute

internal class ActivityChatScreenShareNavigator(private val navController: NavController) : (ShareCard) -> Unit {
  override fun invoke(c: ShareCard) {
    val s = shareTargetRoute(c.targetType, c.targetId)
    // A null route means no navigation happens.
    if (s != null) navController.navigateSafely(s)
  }
}
