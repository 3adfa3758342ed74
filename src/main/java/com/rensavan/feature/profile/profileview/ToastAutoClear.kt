package com.rensavan.feature.profile.profileview

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Hides the toast again after two seconds.
internal class ToastAutoClear(
    private val toastMsg: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Clears whatever is showing after 2000 ms, even a newer message, unless this run is
        // cancelled first.
        delay(2000L)
        toastMsg.value = null
    }
}

/** Clears the toast through [clear] after two seconds, unless the calling effect is cancelled first. */
internal suspend fun dismissToast(clear: (String?) -> Unit) {
    delay(2000L)
    clear(null)
}
