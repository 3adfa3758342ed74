/*
 * Callback that passes a video url to setPlayingVideoUrl, which stores it as the playing video.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.MutableState

internal class ActivityChatScreenPlayingVideo(private val playingVideoUrl: MutableState<String?>) : (String) -> Unit {
  override fun invoke(url: String) {
    setPlayingVideoUrl(playingVideoUrl, url)
  }
}
