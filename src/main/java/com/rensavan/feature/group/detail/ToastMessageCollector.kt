/*
 * Copies each collected value, including null, into the toastMsg state that the UI reads.
 */
package com.rensavan.feature.group.detail

import androidx.compose.runtime.MutableState

private class ToastMessageCollector(private val toastMsg: MutableState<String?>) : suspend (String?) -> Unit {
    override suspend fun invoke(it: String?) {
        toastMsg.value = it
    }
}
