package com.rensavan.feature.theme.setting

import com.rensavan.core.theme.ClientThemeStyle

/** ThemeSetting 页面状态。 */
data class ThemeSettingUiState(
    val options: List<ThemeOption> = builtinOptions(),
    val selected: ClientThemeStyle = ClientThemeStyle.DEFAULT,
    val hideCompetitiveData: Boolean = false,
    val saving: Boolean = false,
)
