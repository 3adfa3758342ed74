package com.rensavan.feature.auth.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

@JvmField
internal val lambda1565965303: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "其他手机号登录",
            color = SbColors.Neutral.ink2,
            style = SbTypeGenerated.bodyMd
        )
    }

/**
 * No color argument, so the text takes its color from the style or the surrounding content color.
 */
@JvmField
internal val lambda_minus1603456415: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "手机号登录",
            style = SbTypeGenerated.titleMd,
        )
    }

@JvmField
internal val lambda_minus1527541851: @Composable RowScope.() -> Unit =
    {
        Text(
            text = "先随便逛逛",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.bodyMd
        )
    }
