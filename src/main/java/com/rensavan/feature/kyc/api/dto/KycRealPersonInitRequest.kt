package com.rensavan.feature.kyc.api.dto

import kotlinx.serialization.Serializable

/**
 * 人脸认证(real-person) 初始化请求:携带 姓名(certName) + 身份证号(certNo)。
 */
@Serializable
data class KycRealPersonInitRequest(
    val metaInfo: String,
    val certName: String,
    val certNo: String,
    /** 可选:设备 ID */
    val deviceId: String? = null,
)
