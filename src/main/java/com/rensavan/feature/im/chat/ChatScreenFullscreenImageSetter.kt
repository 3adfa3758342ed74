/*
 * Callback storing a given URL in the fullscreen-image state, so readers of that state recompose.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenFullscreenImageSetter(
    private val fullscreenImageUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fullscreenImageUrl.value = url
    }
}
