/*
 * Callback that navigates to a profile route built from the uid, so "42" gives profile/view/42.
 */
package com.rensavan.feature.activity.chat

import androidx.navigation.NavController

internal class ActivityChatScreenProfileNavigator(private val navController: NavController) : (String) -> Unit {
  override fun invoke(uid: String) {
    navController.navigate("profile/view/$uid")
  }
}
