/*
 * Waits two seconds, then clears the shared toast message state.
 */
package com.rensavan.feature.profile.records.compose

internal suspend fun clearToastAfterDelay(toastMsg: androidx.compose.runtime.MutableState<String?>) {
    kotlinx.coroutines.delay(2_000)
    toastMsg.value = null
}
