/*
 * Runs three identity verification flows against KycRemote and turns every outcome into a
 * KycFlowResult instead of throwing. Each server call is wrapped in try/catch; the exception goes
 * through toSbError, and its code picks the result. The netauth and third-party flows run in a
 * fixed order: a server start or init call, then an on-device launcher, then a server callback or
 * confirm. That last step reuses the state or certifyId from the first step. On success,
 * onVerified pushes the returned verify level into AuthRepository before Success is returned.
 * status and currentMode read the backend's configured mode.
 */
package com.rensavan.feature.kyc.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.network.ktor.SbHttpException
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.kyc.api.KycRemote
import com.rensavan.feature.kyc.api.dto.KycCallbackRequest
import com.rensavan.feature.kyc.api.dto.KycRealPersonInitRequest
import com.rensavan.feature.kyc.api.dto.KycResultResponse
import com.rensavan.feature.kyc.api.dto.KycStartRequest
import com.rensavan.feature.kyc.api.dto.KycStatusResponse
import com.rensavan.feature.kyc.api.dto.KycThirdPartyRequest
import com.rensavan.feature.kyc.api.dto.KycTwoFactorRequest
import com.rensavan.feature.kyc.sdk.NetAuthLauncher
import com.rensavan.feature.kyc.sdk.RealPersonOutcome
import com.rensavan.feature.kyc.sdk.RealPersonSdkLauncher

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

/**
 * 实名认证仓库。
 *
 * 提供三条认证链路：
 * - netauth（本机号码校验）。
 * - 第三方实名认证 SDK（certifyId 会话 + 服务端确认）。
 * - 二要素比对（姓名 + 身份证号）。
 *
 * 网络请求失败会被转换成 [KycFlowResult]。
 */
open class KycRepository(
    private val remote: KycRemote,
    private val authRepository: AuthRepository,
    private val netAuthLauncher: NetAuthLauncher,
    private val realPersonLauncher: RealPersonSdkLauncher,
) {

    /**
     * FEATURE_DISABLED maps to FeatureOff at either server step. Only the callback step can fall
     * back to the third-party flow.
     */
    open suspend fun verifyByNetAuth(deviceId: String?): KycFlowResult {
        // 第一步：向后端请求本机号码校验令牌
        val start = try {
            remote.netAuthStart(KycStartRequest(deviceId = deviceId))
        } catch (throwable: Throwable) {
            val error = throwable.toSbError()
            return if (error.code == "FEATURE_DISABLED") {
                KycFlowResult.FeatureOff
            } else {
                KycFlowResult.Error(error)
            }
        }
        // 第二步：拉起运营商 SDK 完成本机号码校验
        val loginToken = netAuthLauncher.authorize(start)
            ?: return KycFlowResult.Cancelled
        // 第三步：将令牌交后端完成校验
        val result = try {
            // Sends the state from the step-one response together with the token, so this call can
            // only happen after netAuthStart succeeded.
            remote.netAuthCallback(KycCallbackRequest(authorizationCode = loginToken, state = start.state))
        } catch (throwable: Throwable) {
            val error = throwable.toSbError()
            return when (error.code) {
                // 本机号码校验失败 → 回退到第三方实名认证
                "KYC_NETAUTH_FAILED" -> KycFlowResult.FallbackToThirdParty
                "FEATURE_DISABLED" -> KycFlowResult.FeatureOff
                else -> KycFlowResult.Error(error)
            }
        }
        // The session level is updated before Success is returned, so callers already see the new
        // level when they handle the result.
        onVerified(result)
        return KycFlowResult.Success(result)
    }

    /** 通过第三方实名认证 SDK 完成认证。 */
    open suspend fun verifyByThirdParty(
        certName: String,
        certNo: String,
        deviceId: String?,
    ): KycFlowResult {
        // Checked before any network call, so an unsupported device never creates a server certify
        // session.
        if (!realPersonLauncher.supported) {
            return KycFlowResult.Error(
                SbError(code = "KYC_SDK_UNAVAILABLE", message = "当前设备暂不支持实名认证"),
            )
        }
        // The SDK's metaInfo is required by the init request; if it is null, the flow ends without
        // contacting the server.
        val metaInfo = realPersonLauncher.metaInfo()
            ?: return KycFlowResult.Error(
                SbError(code = "KYC_SDK_UNAVAILABLE", message = "认证组件初始化失败，请重试"),
            )

        // 第一步：向后端申请认证会话（certifyId）
        val init = try {
            // The name is only trimmed and the ID only trimmed and uppercased here; no format or
            // check-digit validation happens in this method.
            remote.realPersonInit(
                KycRealPersonInitRequest(
                    metaInfo = metaInfo,
                    certName = certName.trim(),
                    certNo = IdCardNumber.normalize(certNo),
                    deviceId = deviceId,
                ),
            )
        } catch (throwable: Throwable) {
            return KycFlowResult.Error(throwable.toSbError())
        }

        // 第二步：拉起 SDK 认证
        val outcome = realPersonLauncher.verify(init.certifyId)
        // Submitted only means the SDK finished; whether verification passed is decided by the
        // server confirm.
        return when (outcome) {
            RealPersonOutcome.Cancelled -> KycFlowResult.Cancelled
            is RealPersonOutcome.LaunchFailed -> KycFlowResult.Error(
                SbError(code = "KYC_SDK_UNAVAILABLE", message = "认证未能启动，请重试"),
            )

            is RealPersonOutcome.Submitted -> confirmCertify(
                certifyId = init.certifyId,
                deviceId = deviceId,
                sdkCode = outcome.sdkCode,
                sdkDetail = outcome.sdkDetail,
            )
        }
    }

    /** 第三步：由后端确认认证结果，并用 verifyLevel 刷新会话。 */
    private suspend fun confirmCertify(
        certifyId: String,
        deviceId: String?,
        sdkCode: String,
        sdkDetail: String?,
    ): KycFlowResult {
        // The SDK code and detail are surfaced only when the server answers KYC_VERIFY_FAILED;
        // every other error code drops them.
        val result = try {
            remote.thirdPartyConfirm(
                KycThirdPartyRequest(
                    provider = "ALIYUN",
                    certifyId = certifyId,
                    deviceId = deviceId,
                ),
            )
        } catch (throwable: Throwable) {
            val error = throwable.toSbError()
            return when (error.code) {
                // 不通过 → 携带 SDK 返回的 code/detail
                "KYC_VERIFY_FAILED" -> KycFlowResult.Failed(
                    sdkCode = sdkCode,
                    sdkDetail = sdkDetail,
                )
                // certifyId 失效或过期
                "KYC_CERTIFY_INVALID" -> KycFlowResult.SessionExpired
                else -> KycFlowResult.Error(error)
            }
        }
        onVerified(result)
        return KycFlowResult.Success(result)
    }

    /**
     * Every failure from remote.status is rewrapped by recoverCatching, so a failed Result holds
     * an SbErrorException carrying the converted SbError.
     */
    open suspend fun status(): Result<KycStatusResponse> = runCatching {
        remote.status()
    }.recoverCatching { throw SbErrorException(it.toSbError()) }

    /** 二要素比对，直接校验姓名与身份证号。 */
    open suspend fun verifyByTwoFactor(certName: String, certNo: String): KycFlowResult {
        // Retaining the identity (the consent on the identity screen) is always sent as true.
        val result = try {
            // This is a single server call with no SDK step. No error code is inspected, so a
            // mismatch also becomes Error rather than Failed.
            remote.twoFactorVerify(
                KycTwoFactorRequest(
                    certName = certName.trim(),
                    certNo = IdCardNumber.normalize(certNo),
                    retainIdentity = true,
                ),
            )
        } catch (throwable: Throwable) {
            return KycFlowResult.Error(throwable.toSbError())
        }
        onVerified(result)
        return KycFlowResult.Success(result)
    }

    /**
     * 从后端状态读取实名认证模式；读取失败或无法解析时
     * 回退为 [KycMode.REAL_PERSON]。
     */
    open suspend fun currentMode(): KycMode {
        // A status failure, a null mode and an unknown mode all yield REAL_PERSON, so a caller
        // cannot tell a network error from the fallback.
        return status().getOrNull()?.let { KycMode.parse(it.mode) } ?: KycMode.REAL_PERSON
    }

    /** 认证成功后回写会话中的实名级别。 */
    private fun onVerified(result: KycResultResponse) {
        // verifyLevel is matched against VerifyLevel by exact name; an unknown or null value
        // leaves the session level unchanged and raises no error.
        VerifyLevel.entries.find { it.name == result.verifyLevel }?.let {
            authRepository.onVerifyLevelChanged(it)
        }
    }
}
