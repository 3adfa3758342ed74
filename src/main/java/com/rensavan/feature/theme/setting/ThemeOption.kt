package com.rensavan.feature.theme.setting

import com.rensavan.core.theme.ClientThemeStyle

/** 单个主题选项。 */
data class ThemeOption(
    val style: ClientThemeStyle,
    val label: String,
    val enabled: Boolean,
)
