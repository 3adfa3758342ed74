package com.rensavan.feature.auth.data.model

/** 发验证码成功响应。retryAfter = 可重新发送前的等待时长。 */
data class SmsCodeSent(val retryAfter: Int)
