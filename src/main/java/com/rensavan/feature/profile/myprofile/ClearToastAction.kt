/*
 * Suspends for two seconds, then clears toastMsg, the shared message state that RecordManageSlot
 * fills.
 */
package com.rensavan.feature.profile.myprofile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 2 秒后清除提示文案。 */
internal class ClearToastAction(
    private val toastMsg: MutableState<String?>,
) {
    suspend operator fun invoke() {
        delay(2000)
        toastMsg.value = null
    }
}
