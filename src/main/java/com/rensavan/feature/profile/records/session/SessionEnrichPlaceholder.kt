/*
 * Shows the hint text only while the observed text is empty, then always draws the supplied inner
 * content.
 */
package com.rensavan.feature.profile.records.session

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 输入框的 placeholder 内容槽位:仅在用户尚未输入文本时显示提示文案,
 * 随后绘制内层输入内容。
 */
@Composable
internal fun SessionEnrichPlaceholder(
    text: State<String>,
    content: @Composable () -> Unit,
) {
    // Reading text.value here makes this composable recompose when the text changes, so the hint
    // disappears on the first typed character and returns when the field is cleared.
    if (text.value.isEmpty()) {
        Text(
            "记录这次运动的感受…",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.bodyMd,
        )
    }
    // content is called whether or not the hint shows, so the input itself is never hidden.
    content()
}
