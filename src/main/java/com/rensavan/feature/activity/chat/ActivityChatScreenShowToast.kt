/*
 * Shows a toast by passing the text to setToastMsg, which stores it in toastMsg.
 */
package com.rensavan.feature.activity.chat

import androidx.compose.runtime.MutableState

internal fun showToast(toastMsg: MutableState<String?>, s: String) {
  setToastMsg(toastMsg, s)
}
