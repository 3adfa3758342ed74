package com.rensavan.feature.profile.profileview

import androidx.compose.runtime.MutableState

// Shows every emitted message as the current toast.
internal class ToastMessageCollector(
    private val toastMsg: MutableState<String?>,
) : suspend (String) -> Unit {
    /**
     * A newer message overwrites the one still showing; nothing is queued.
     */
    override suspend fun invoke(message: String) { toastMsg.value = message }
}
