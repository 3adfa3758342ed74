package com.rensavan.feature.im.conversations

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** 连接中文案 */
internal val conversationsConnectingLabel: @Composable () -> Unit = {
    Text(
        text = "连接中…",
        modifier = Modifier.padding(SbSpacingGenerated.sm),
        color = SbColors.Neutral.ink2,
        style = SbTypeGenerated.labelMd,
    )
}
