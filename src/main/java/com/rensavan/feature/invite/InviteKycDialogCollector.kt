package com.rensavan.feature.invite

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

/**
 * 收到事件時標 open = true
 */
private class KycDialogCollector<T>(
    private val kycDialogOpen: MutableState<Boolean>,
) : FlowCollector<Unit> {
    /**
     * Each event only sets true; nothing here ever closes the dialog.
     */
    override suspend fun emit(value: Unit) {
        kycDialogOpen.value = true
    }
}
