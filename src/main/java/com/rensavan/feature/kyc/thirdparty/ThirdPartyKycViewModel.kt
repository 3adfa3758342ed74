package com.rensavan.feature.kyc.thirdparty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.kyc.data.KycFlowResult
import com.rensavan.feature.kyc.data.KycRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives the thirdparty KYC flow: shows the in-app verifying screen and asks the
 * repository to run the verification with the captured identity.
 */
class ThirdPartyKycViewModel(
    private val repo: KycRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow<ThirdPartyUiState>(ThirdPartyUiState.Verifying)
    val ui: StateFlow<ThirdPartyUiState> = _ui.asStateFlow()

    /**
     * Counts only Failed results and never resets; from the second failure on, every failure state
     * shows the support hint.
     */
    private var failCount = 0
    private var certName = ""
    private var certNo = ""
    private var started = false

    /**
     * Routes a fresh dispatch given the supplied identity: a present identity
     * starts verification; an absent one fails closed. [identity] is deferred so
     * it is not evaluated once verification has started.
     */
    fun begin(identity: () -> Pair<String, String>?) {
        // Once started, this returns without invoking identity, so the lambda runs at most once.
        if (started) return
        val inputs = identity()
        if (inputs == null) failMissingIdentity() else start(inputs.first, inputs.second)
    }

    /** Begins verification on the first (non-retry) send, capturing the identity. */
    fun start(certName: String, certNo: String) {
        if (started) return
        // Set before launching so a repeated start cannot launch a second verification.
        started = true
        this.certName = certName
        this.certNo = certNo
        launchVerify()
    }

    /** Re-runs verification with the captured identity. */
    fun retry() {
        // There is no started guard here: this reuses the identity captured by start and shows
        // Verifying while the call runs.
        _ui.value = ThirdPartyUiState.Verifying
        launchVerify()
    }

    /**
     * Fails closed when the identity is missing. This is a non-retryable dead
     * end.
     */
    fun failMissingIdentity() {
        // Setting started blocks any later begin or start from launching verification after this
        // dead end.
        started = true
        _ui.value = ThirdPartyUiState.Failed(
            message = "\u8ba4\u8bc1\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u586b\u5199",
            showSupportHint = false,
            retryable = false,
        )
    }

    private fun launchVerify(): Job = viewModelScope.launch {
        val result = repo.verifyByThirdParty(certName, certNo, null)
        _ui.value = when (result) {
            is KycFlowResult.Success -> ThirdPartyUiState.Success(result.result)
            is KycFlowResult.Failed -> {
                // Incremented before the hint check, so the second failure already shows the hint.
                failCount++
                // Fixed message plus the SDK code and a capped detail, if any.
                val reason = "\u5b9e\u4eba\u6838\u9a8c\u672a\u901a\u8fc7\uff0c\u8bf7\u91cd\u8bd5"
                val code = result.sdkCode
                val codeTail = if (code != null) {
                    // Detail only appears alongside a code; it is cut to 80 characters and dropped
                    // if blank, so a 100-character detail keeps its first 80.
                    val detail = result.sdkDetail?.take(SDK_DETAIL_MAX_LEN)?.takeIf { it.isNotBlank() }
                    if (detail != null) "\uff08$code / $detail\uff09" else "\uff08$code\uff09"
                } else {
                    ""
                }
                ThirdPartyUiState.Failed(
                    message = reason + codeTail,
                    showSupportHint = failCount >= 2,
                )
            }
            KycFlowResult.Cancelled -> ThirdPartyUiState.Failed("\u5df2\u53d6\u6d88\u6838\u9a8c", showSupportHint = failCount >= 2)
            KycFlowResult.SessionExpired -> ThirdPartyUiState.Failed("\u8ba4\u8bc1\u5df2\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb", showSupportHint = failCount >= 2)
            is KycFlowResult.Error -> ThirdPartyUiState.Failed(result.error.message, showSupportHint = failCount >= 2)
            // No in-app native SDK on this path.
            KycFlowResult.FallbackToThirdParty,
            KycFlowResult.FeatureOff,
            -> ThirdPartyUiState.Failed("\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", showSupportHint = failCount >= 2)
        }
    }
}
