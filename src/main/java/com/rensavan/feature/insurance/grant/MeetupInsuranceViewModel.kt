/*
 * Requests an insurance grant once per view-model lifetime and publishes the outcome as a
 * StateFlow that the block renders. trigger launches a coroutine in viewModelScope. The coroutine
 * resolves the conversation id through the supplied suspend provider, calls repo.grant, and maps
 * either the success status or the failure error to a state. The state starts as Hidden and is
 * written at most once, after grant returns. A missing id leaves it Hidden.
 */
package com.rensavan.feature.insurance.grant

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.util.SbLog
import com.rensavan.feature.insurance.data.InsuranceRepository
import com.rensavan.feature.kyc.data.upgradePromptFor

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 进入聊天时自动触发一次赠险 grant。
 *
 * 幂等：[trigger] 内部 `triggered` 守卫确保同一 VM 生命周期内仅 grant 一次。
 *
 * @param firstConversationId 当前对话的 conversationId 提供方（调用方持有会话上下文）。
 */
public class MeetupInsuranceViewModel(
    private val repo: InsuranceRepository,
    private val firstConversationId: suspend () -> String?,
    private val log: SbLog = SbLog.noOp,
) : ViewModel() {

    private val _state = MutableStateFlow(MeetupInsuranceState.Hidden)
    public val state: StateFlow<MeetupInsuranceState> = _state.asStateFlow()

    /**
     * This flag is set before the coroutine launches, so a second call while a grant is still in
     * flight also returns early. It is never reset, so a failed grant is not retried.
     */
    private var triggered = false

    /**
     * 进入聊天时调用一次。
     * 幂等：重复调用不再 grant；会话上下文缺失仅记日志不渲染。
     */
    public fun trigger() {
        if (triggered) return
        triggered = true
        viewModelScope.launch {
            // runCatching turns an exception thrown by the provider into null. A thrown error and
            // a genuinely missing id then both end up skipping the grant.
            val cid = runCatching { firstConversationId() }.getOrNull()
            if (cid == null) {
                log.w(TAG, "first conversation unavailable, skip insurance grant")
                return@launch
            }
            val result = repo.grant(cid)
            // A Result is either success or failure, so exactly one of these two lines writes the
            // state.
            result.onSuccess { res -> _state.value = mapStatus(res.status) }
            result.onFailure { e -> _state.value = mapFailure(e) }
        }
    }

    /** grant 状态映射；未知状态折叠 Hidden。 */
    private fun mapStatus(status: String): MeetupInsuranceState = when (status) {
        "GRANTED" -> MeetupInsuranceState.Granted
        "PENDING_RETRY" -> MeetupInsuranceState.Pending
        else -> {
            log.w(TAG, "unexpected grant status=$status, hide block")
            MeetupInsuranceState.Hidden
        }
    }

    /**
     * grant 失败映射。
     */
    private fun mapFailure(e: Throwable): MeetupInsuranceState {
        // Any failure that is not an SbErrorException gives a null err. Every code check then
        // fails, and the failure reaches the logged else branch.
        val err = (e as? SbErrorException)?.error
        return when {
            // 需要升级认证 → 人脸核验
            upgradePromptFor(err?.code) != null -> MeetupInsuranceState.NeedFaceVerify
            err?.code == "INS_ALREADY_CLAIMED" -> MeetupInsuranceState.Hidden
            // For example, INS_NOT_ELIGIBLE with reason NOT_L2 maps to NeedKyc. Any other reason,
            // or a missing extra, maps to Hidden with a log line.
            err?.code == "INS_NOT_ELIGIBLE" -> when (err.extra?.get(REASON_KEY)) {
                REASON_NOT_L2 -> MeetupInsuranceState.NeedKyc
                else -> {
                    log.w(TAG, "grant not eligible: reason=${err.extra?.get(REASON_KEY)}")
                    MeetupInsuranceState.Hidden
                }
            }
            else -> {
                log.w(TAG, "grant failed: code=${err?.code}", e)
                MeetupInsuranceState.Hidden
            }
        }
    }

    private companion object {
        const val TAG = "MeetupInsurance"
        const val REASON_KEY = "reason"
        const val REASON_NOT_L2 = "NOT_L2"
    }
}
