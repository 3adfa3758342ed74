package com.rensavan.feature.theme

import com.rensavan.core.theme.ClientThemeStyle
import com.rensavan.design.SbThemeStyle

/**
 * ThemeStyle 跨模块映射（ClientThemeStyle -> SbThemeStyle）。
 *
 * 映射口径：
 *  - DEFAULT          → SbThemeStyle.Default
 *  - FEMALE_FRIENDLY  → SbThemeStyle.FemaleFriendly
 *  - MINIMAL          → SbThemeStyle.Minimal
 *  - CUSTOM           → Default 兜底。
 */
fun ClientThemeStyle.toSbThemeStyle(): SbThemeStyle = when (this) {
    // This when has no else branch, so a new ClientThemeStyle value will not compile until it is
    // mapped here.
    ClientThemeStyle.DEFAULT -> SbThemeStyle.Default
    ClientThemeStyle.FEMALE_FRIENDLY -> SbThemeStyle.FemaleFriendly
    ClientThemeStyle.MINIMAL -> SbThemeStyle.Minimal
    // CUSTOM falls back to Default.
    ClientThemeStyle.CUSTOM -> SbThemeStyle.Default
}
