/*
 * Maps each list event onto Compose state the screen observes: toasts and upgrade notices store
 * their message, and a verification requirement opens the dialog.
 */
package com.rensavan.feature.group.list

import androidx.compose.runtime.MutableState

internal class GroupListEventHandler(
    private val toastMsg: MutableState<String?>,
    private val showVerifyDialog: MutableState<Boolean>,
    private val upgradeMessage: MutableState<String?>,
) {
    fun handle(event: GroupListEvent) {
        when (event) {
            is GroupListEvent.Toast -> toastMsg.value = event.message
            GroupListEvent.VerifyRequired -> showVerifyDialog.value = true
            is GroupListEvent.UpgradeRequired -> upgradeMessage.value = event.message
        }
    }
}
