/*
 * Waits two seconds, then clears the toast; cancellation during the delay leaves it unchanged.
 */
package com.rensavan.feature.group.detail

import androidx.compose.runtime.MutableState

/** 关键逻辑：2s 后自动清空 toast。 */
private class ToastClearer(
    private val toastMsg: MutableState<String?>,
) {
    suspend operator fun invoke() {
        kotlinx.coroutines.delay(2000)
        toastMsg.value = null
    }
}
