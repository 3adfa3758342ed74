/*
 * Callback storing a given sticker URL as pending, overwriting any previously pending URL.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenPendingStickerSetter(
    private val pendingSticker: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        pendingSticker.value = url
    }
}
