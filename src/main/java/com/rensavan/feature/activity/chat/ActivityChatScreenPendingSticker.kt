/*
 * Callback that passes the chosen sticker string to setPendingSticker, which stores it as the
 * pending sticker.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.MutableState

internal class ActivityChatScreenPendingSticker(private val pendingSticker: MutableState<String?>) : (String) -> Unit {
  override fun invoke(it: String) {
    setPendingSticker(pendingSticker, it)
  }
}
