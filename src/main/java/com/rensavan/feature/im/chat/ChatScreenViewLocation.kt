/*
 * Callback bound to one message; invoking it stores that message as the location being viewed.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState
import com.rensavan.feature.im.data.model.ChatMessage

internal class ChatScreenViewLocation(
    private val message: ChatMessage,
    private val viewingLoc: MutableState<ChatMessage?>,
) : () -> Unit {
    override fun invoke() {
        viewingLoc.value = message
    }
}
