/*
 * Turns a compose event into UI state changes by writing the shared toast message and the created
 * flag.
 */
package com.rensavan.feature.group.compose

import androidx.compose.runtime.MutableState

internal suspend fun handleGroupTopicComposeEvent(
    event: GroupTopicComposeEvent,
    toastMsg: MutableState<String?>,
    created: MutableState<Boolean>,
) {
    // Created sets a fixed success toast and raises the flag, while Toast only replaces the
    // message and leaves created unchanged.
    when (event) {
        GroupTopicComposeEvent.Created -> {
            toastMsg.value = "发布成功"
            created.value = true
        }
        is GroupTopicComposeEvent.Toast -> toastMsg.value = event.message
    }
}
