/*
 * Stores the tapped video URL in the shared playingVideoUrl state.
 */
package com.rensavan.feature.group.detail

import androidx.compose.runtime.MutableState

private class PlayingVideoUrlSetter(private val playingVideoUrl: MutableState<String?>) : (String) -> Unit {
    override fun invoke(url: String) {
        playingVideoUrl.value = url
    }
}
