package com.rensavan.feature.profile.avatar.edit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Copies emitted toast messages into the screen's toast state. */
internal class ToastCollector(
    private val toast: MutableState<String?>,
) : FlowCollector<String> {
    /**
     * Each emission overwrites whatever toast is currently shown.
     */
    override suspend fun emit(value: String) {
        toast.value = value
    }
}
