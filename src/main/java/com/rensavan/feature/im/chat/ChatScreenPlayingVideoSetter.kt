/*
 * Callback storing a given URL as the playing video, overwriting any previous one.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenPlayingVideoSetter(
    private val playingVideoUrl: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(url: String) {
        playingVideoUrl.value = url
    }
}
