/*
 * After a two-second pause, clears the toast message state to null.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun clearToastAfterDelay(toastMsg: MutableState<String?>) {
  delay(2000L)
  setToastMsg(toastMsg, null)
}
