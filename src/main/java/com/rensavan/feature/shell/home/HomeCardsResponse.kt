package com.rensavan.feature.shell.home

import kotlinx.serialization.Serializable

/**
 * 首页卡配置接口响应。
 */
@Serializable
data class HomeCardsResponse(
    val cards: List<HomeCardRemote>,
)
