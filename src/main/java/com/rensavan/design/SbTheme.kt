/*
 * Only the listed roles are set, so every other M3 role, such as tertiary or onBackground, keeps
 * lightColorScheme's defaults rather than coming from SbColors.
 */
package com.rensavan.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Compose MaterialTheme 接入：把 SbColors 映射到 M3 colorScheme，再按 style 做局部覆盖。
 */
@Composable
fun SbTheme(
    style: SbThemeStyle = SbThemeStyle.Default,
    content: @Composable () -> Unit,
) {
    // Declared var so the style branch can replace it with a copy, and copy keeps every role it
    // does not name.
    var scheme = lightColorScheme(
        // primary 组
        primary = SbColors.Brand.primary,
        onPrimary = SbColors.Neutral.surface,
        // secondary 组
        secondary = SbColors.Brand.secondary,
        // background 组
        background = SbColors.Neutral.background,
        // surface 组
        surface = SbColors.Neutral.surface,
        onSurface = SbColors.Neutral.ink,
        // 状态色
        error = SbColors.Semantic.danger,
    )
    // FemaleFriendly changes two roles and Minimal one, while Default keeps the base scheme as
    // built above.
    when (style) {
        SbThemeStyle.FemaleFriendly -> scheme = scheme.copy(
            primary = SbColors.Brand.primaryPress,
            background = SbColors.Neutral.surface,
        )
        SbThemeStyle.Minimal -> scheme = scheme.copy(
            secondary = SbColors.Neutral.ink3,
        )
        SbThemeStyle.Default -> {}
    }
    MaterialTheme(colorScheme = scheme, content = content)
}
