package com.rensavan.feature.invite

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 2 秒後自動清空 toast。
 */
private class ToastAutoDismiss(
    private val toastMsg: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 2000 ms; cancelling during the delay skips clearing the toast.
        delay(2000)
        toastMsg.value = null
    }
}
