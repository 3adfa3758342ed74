/*
 * Stores a picked sticker URL in the shared pendingSticker state.
 */
package com.rensavan.feature.group.detail

import androidx.compose.runtime.MutableState

private class PendingStickerSetter(private val pendingSticker: MutableState<String?>) : (String) -> Unit {
    override fun invoke(url: String) {
        pendingSticker.value = url
    }
}
