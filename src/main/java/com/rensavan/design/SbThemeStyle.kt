package com.rensavan.design

/** 主题风格，决定 SbTheme 对 colorScheme 做哪些覆盖。 */
enum class SbThemeStyle {
    /**
     * Default applies no overrides; the base scheme is used as is.
     */
    Default,
    FemaleFriendly,
    Minimal,
}
