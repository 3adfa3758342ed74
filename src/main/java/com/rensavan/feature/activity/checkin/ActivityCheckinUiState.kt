/*
 * Holds the check-in screen state, which the view model replaces through copy at each step.
 */
package com.rensavan.feature.activity.checkin

data class ActivityCheckinUiState(
    val loading: Boolean = false,
    val toast: String? = null,
    /** 签到失败时的错误消息（含 ACTIVITY_CHECKIN_TOO_FAR 等） */
    val errorMsg: String? = null,
    /** 签到是否已成功完成 */
    val checkinDone: Boolean = false,
)
