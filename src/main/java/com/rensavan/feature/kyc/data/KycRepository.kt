package com.rensavan.feature.kyc.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.network.ktor.SbHttpException

private const val PROVIDER_ALIYUN = "ALIYUN"

private const val CODE_KYC_VERIFY_FAILED = "KYC_VERIFY_FAILED"

private const val CODE_KYC_CERTIFY_INVALID = "KYC_CERTIFY_INVALID"

private const val CODE_KYC_NETAUTH_FAILED = "KYC_NETAUTH_FAILED"

private const val CODE_KYC_SDK_UNAVAILABLE = "KYC_SDK_UNAVAILABLE"

/** 将异常收敛为 SbError，其余 Throwable 归入 NETWORK_UNAVAILABLE。 */
private fun Throwable.toSbError(): SbError =
    when (this) {
        is SbErrorException -> this.error
        is SbHttpException -> this.error
        else -> SbError("NETWORK_UNAVAILABLE", this.message ?: "网络不可用")
    }
