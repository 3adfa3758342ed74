/*
 * Writes a toast message into shared state, replacing any earlier one.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.runtime.MutableState

private fun collectToastMessage(toastMsg: MutableState<String?>, s: String) {
    toastMsg.value = s
}
