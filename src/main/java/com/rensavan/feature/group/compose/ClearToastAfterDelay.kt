/*
 * Clears a toast's shared state two seconds after it was shown.
 */
package com.rensavan.feature.group.compose

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>) {
    // Suspends for 2,000 ms; if the calling coroutine is cancelled during the wait, the reset
    // below never runs.
    delay(2_000)
    toastMsg.value = null
}
