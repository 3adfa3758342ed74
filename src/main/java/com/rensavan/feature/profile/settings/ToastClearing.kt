/*
 * Waits two seconds, then clears the toast message.
 */
package com.rensavan.feature.profile.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Toast 自清：2s 后清空 toast 提示消息。
 */
internal suspend fun clearToastAfterDelay(state: MutableState<String?>) {
    // Cancelling the coroutine during this delay leaves the message set.
    delay(2000)
    state.value = null
}
