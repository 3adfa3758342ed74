/*
 * Two one-off save outcomes share [message], so a consumer can show either one directly.
 */
package com.rensavan.feature.theme.setting

/** ThemeSetting 一次性事件：保存成功或失败后的提示文案。 */
sealed interface ThemeSettingEvent {
    val message: String

    data class Success(override val message: String) : ThemeSettingEvent

    data class Error(override val message: String) : ThemeSettingEvent
}
