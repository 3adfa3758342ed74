package com.rensavan.feature.match.invites

import androidx.compose.runtime.MutableState

/**
 * Passes the message through unchanged; an empty string is forwarded as is.
 */
private fun showToastMessage(toastMsg: MutableState<String?>, message: String) {
    setToastMsg(toastMsg, message)
}
