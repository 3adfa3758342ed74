package com.rensavan.feature.kyc.data

import com.rensavan.core.common.error.SbError
import com.rensavan.feature.kyc.api.dto.KycResultResponse

/**
 * KYC 验证流程终态。
 */
sealed interface KycFlowResult {
    /** 认证通过，附服务端结果。 */
    data class Success(
        val result: KycResultResponse,
    ) : KycFlowResult

    /** 用户主动取消。 */
    data object Cancelled : KycFlowResult

    /** 验证未通过，附 SDK 返回码与详情。 */
    data class Failed(
        val sdkCode: String? = null,
        val sdkDetail: String? = null,
    ) : KycFlowResult

    /** 降级为第三方兜底。 */
    data object FallbackToThirdParty : KycFlowResult

    /** KYC 功能未开启或不可用。 */
    data object FeatureOff : KycFlowResult

    /** 登录态失效，需重新登录。 */
    data object SessionExpired : KycFlowResult

    /** 其它异常，附 SbError 供文案映射。 */
    data class Error(
        val error: SbError,
    ) : KycFlowResult
}
