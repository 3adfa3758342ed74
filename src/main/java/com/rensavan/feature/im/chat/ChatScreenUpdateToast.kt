/*
 * Writes the toast text into shared state, replacing any current message.
 */
package com.rensavan.feature.im.chat

import androidx.compose.runtime.MutableState

internal suspend fun updateToast(toastMsg: MutableState<String?>, msg: String) {
    toastMsg.value = msg
}
