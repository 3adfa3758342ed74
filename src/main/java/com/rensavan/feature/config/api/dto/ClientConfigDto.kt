package com.rensavan.feature.config.api.dto

import kotlinx.serialization.Serializable

/** 前端可感知的服务端配置子集。 */
@Serializable
data class ClientConfigDto(
    /** true = 发起邀请需 L2（默认）；false = L1 也能发。 */
    val inviteRequireL2Initiate: Boolean = true,
    /** 高德 key，未下发时为空串。 */
    val amapKey: String = "",
)
