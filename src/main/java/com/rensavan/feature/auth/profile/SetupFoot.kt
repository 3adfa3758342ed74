package com.rensavan.feature.auth.profile

/** 底栏派生：(主文案, 欠项高亮, 其余文案)。 */
data class SetupFoot(
    val label: String,
    val highlight: String?,
    val rest: String,
)
