/*
 * Waits for the given delay, two seconds by default, then clears the toast message state to null.
 */
package com.rensavan.feature.profile.records.session

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** toast 展示一段时间后清空文案。 */
internal suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>, delayMs: Long = 2000) {
    delay(delayMs)
    toastMsg.value = null
}
