package com.rensavan.feature.group.list

/**
 * One-off events from [GroupListViewModel] to [GroupListScreen]: a toast, the identity-check
 * dialog, or the face-verification upgrade dialog with its message.
 */
sealed interface GroupListEvent {
    data class Toast(val message: String) : GroupListEvent
    data object VerifyRequired : GroupListEvent
    data class UpgradeRequired(val message: String) : GroupListEvent
}
