/*
 * Decorates the intro text field: when intro is empty, it emits a placeholder label before the
 * field's inner content, which is drawn in every case.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/**
 * 补充自我介绍输入框的占位：intro 为空时在输入框前渲染占位文本。
 */
@Composable
internal fun IntroPlaceholderWrapper(
    ui: ActivitySignupUiState,
    inner: @Composable () -> Unit,
) {
    // This uses isEmpty, not isBlank, so an intro holding only spaces hides the placeholder.
    if (ui.intro.isEmpty()) {
        RaceLabel(
            text = "选填，如配速、经验",
            color = RaceColors.placeholder,
            style = RaceText.sans(13.5f, FontWeight.Medium),
        )
    }
    inner()
}
