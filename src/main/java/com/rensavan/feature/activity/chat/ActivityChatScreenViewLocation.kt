/*
 * Zero-argument callback tied to one message; calling it passes that message to setViewingLoc as
 * the location being viewed.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.MutableState
import com.rensavan.feature.activity.api.dto.ActivityMessageItemDto

internal class ActivityChatScreenViewLocation(
  private val m: ActivityMessageItemDto,
  private val viewingLoc: MutableState<ActivityMessageItemDto?>,
) : () -> Unit {
  override fun invoke() {
    setViewingLoc(viewingLoc, m)
  }
}
