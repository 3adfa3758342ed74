/*
 * Waits two seconds, then clears the toast by nulling its state.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>) {
    delay(2000)
    toastMsg.value = null
}
