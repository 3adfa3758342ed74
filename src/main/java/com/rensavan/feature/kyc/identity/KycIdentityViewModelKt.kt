/*
 * Maps a two-factor submission result to screen text. The view model passes the mode and route it
 * captured when the submission started.
 */
@file:JvmName("KycIdentityViewModelKt")

package com.rensavan.feature.kyc.identity

import com.rensavan.feature.kyc.data.KycFlowResult
import com.rensavan.feature.kyc.data.KycMode

/** 后端按 mode 拒绝时的错误码。 */
private const val CODE_KYC_MODE_NOT_ALLOWED = "KYC_MODE_NOT_ALLOWED"

/**
 * 两要素提交失败结果 → UI 文案。
 */
internal fun KycFlowResult.toIdentityErrorMessage(mode: KycMode?, route: KycRoute?): String =
    when (this) {
        is KycFlowResult.Error ->
            if (mode == KycMode.REAL_PERSON && route == KycRoute.TWO_FACTOR &&
                error.code == CODE_KYC_MODE_NOT_ALLOWED
            ) {
                "当前设备不支持人脸核验"
            } else {
                // Other errors show the backend message unchanged; a KYC_MODE_NOT_ALLOWED code
                // gets the device-not-supported text only in REAL_PERSON mode on the TWO_FACTOR
                // route.
                error.message
            }
        is KycFlowResult.Failed -> "实名认证未通过，请检查信息后重试"
        KycFlowResult.Cancelled -> "已取消认证"
        KycFlowResult.SessionExpired -> "认证已超时，请重新开始"
        KycFlowResult.FeatureOff -> "当前功能暂未开放"
        KycFlowResult.FallbackToThirdParty -> "操作失败，请重试"
        is KycFlowResult.Success -> ""
    }
