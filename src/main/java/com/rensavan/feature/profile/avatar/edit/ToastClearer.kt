package com.rensavan.feature.profile.avatar.edit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Clears the toast after 2s. */
internal suspend fun clearToastAfterDelay(toast: MutableState<String?>) {
    // After 2000 ms the toast is set to null, whatever it holds then.
    delay(2000)
    toast.value = null
}
