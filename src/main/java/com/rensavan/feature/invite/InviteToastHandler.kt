package com.rensavan.feature.invite

import androidx.compose.runtime.MutableState

/**
 * 收到訊息時顯示 toast
 */
private class InviteHubToastHandler(
    private val toastMsg: MutableState<String?>,
) {
    /**
     * Replaces any toast still shown, so only the latest message is kept.
     */
    suspend operator fun invoke(message: String) {
        toastMsg.value = message
    }
}
