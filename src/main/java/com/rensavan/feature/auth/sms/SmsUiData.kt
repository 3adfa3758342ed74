package com.rensavan.feature.auth.sms

/** 短信验证码页的界面数据。 */
data class SmsUiData(
    val phone: String = "",
    val code: String = "",
    val countdownSec: Int = 0,
    val codeSent: Boolean = false,
)
