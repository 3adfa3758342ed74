/*
 * Serializable DTO carrying only the required certifyId string from real-person initialization.
 */
package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class KycRealPersonInitResponse(
    /** 人脸认证 certifyId */
    val certifyId: String,
)
