package com.rensavan.feature.shell.home

/** Home 首页 UI 状态。 */
data class HomeUiState(
    /** 首页卡片配置。 */
    val cards: List<HomeCardConfig> = emptyList(),
)
