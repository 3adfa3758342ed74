package com.rensavan.feature.match.invites

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits two seconds, then clears; cancelling the coroutine skips the clear.
 */
private suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>) {
    delay(2_000L)
    setToastMsg(toastMsg, null)
}
