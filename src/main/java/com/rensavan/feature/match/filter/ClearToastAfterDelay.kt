/*
 * Waits 2000 ms, then sets the shared toast message to null so it is hidden.
 */
package com.rensavan.feature.match.filter

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>) {
    delay(2000)
    toastMsg.value = null
}
