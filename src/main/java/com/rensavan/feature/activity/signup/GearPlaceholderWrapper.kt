/*
 * Decorates the gear text field: when gear is empty, it emits a placeholder label before the
 * field's inner content, which is drawn in every case.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

/**
 * 装备说明输入框的占位：gear 为空时在输入框前渲染占位文本。
 */
@Composable
internal fun GearPlaceholderWrapper(
    ui: ActivitySignupUiState,
    inner: @Composable () -> Unit,
) {
    // This uses isEmpty, not isBlank, so a single typed space already hides the placeholder.
    if (ui.gear.isEmpty()) {
        RaceLabel(
            text = "选填，如跑鞋、头盔",
            color = RaceColors.placeholder,
            style = RaceText.sans(13.5f, FontWeight.Medium),
        )
    }
    inner()
}
