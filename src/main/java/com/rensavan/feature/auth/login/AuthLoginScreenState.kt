package com.rensavan.feature.auth.login

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/** 登录页按钮的文案内容。 */
internal object AuthLoginScreenState {

    /**
     * 一键登录不可用时的主按钮（改走验证码登录）。No color argument, so the text takes its color
     * from the style or the surrounding content color.
     */
    @Composable
    fun operatorUnavailableButtonContent() {
        Text(
            text = "手机号登录",
            style = SbTypeGenerated.titleMd,
        )
    }

    @Composable
    fun smsLoginButtonContent() {
        Text(
            text = "其他手机号登录",
            color = SbColors.Neutral.ink2,
            style = SbTypeGenerated.bodyMd
        )
    }

    @Composable
    fun guestLoginButtonContent() {
        Text(
            text = "先随便逛逛",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.bodyMd
        )
    }
}
