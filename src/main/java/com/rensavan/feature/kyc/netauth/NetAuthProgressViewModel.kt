/*
 * Runs net-auth verification through the repository on the view model's scope and publishes the
 * mapped result as a state flow that begins at Verifying. start launches the check only on its
 * first call, while retry sets Verifying again and launches another check on each call. Several
 * failure kinds from the repository are folded into the single Failed state, each with its own
 * message.
 */
package com.rensavan.feature.kyc.netauth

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
 * Runs net-auth verification through [KycRepository] and resolves the outcome to [NetAuthUiState].
 */
class NetAuthProgressViewModel(
    private val repo: KycRepository,
) : ViewModel() {
    /**
     * Set by the first start call; retry neither reads nor resets it.
     */
    private var started = false

    private val _ui = MutableStateFlow<NetAuthUiState>(NetAuthUiState.Verifying)
    val ui: StateFlow<NetAuthUiState> = _ui.asStateFlow()

    /** Starts verification; later calls do nothing. */
    fun start() {
        if (started) return
        started = true
        launchVerify()
    }

    fun retry() {
        _ui.value = NetAuthUiState.Verifying
        launchVerify()
    }

    private fun launchVerify(): Job =
        viewModelScope.launch {
            // Cancelled, Failed and SessionExpired each become Failed with a fixed message; only
            // Error passes the repository's own error message through.
            _ui.value = when (val r = repo.verifyByNetAuth(deviceId = null)) {
                is KycFlowResult.Success -> NetAuthUiState.Success(r.result)
                KycFlowResult.FallbackToThirdParty -> NetAuthUiState.FallbackToThirdParty
                KycFlowResult.FeatureOff -> NetAuthUiState.FeatureOff
                KycFlowResult.Cancelled -> NetAuthUiState.Failed("已取消核验")
                is KycFlowResult.Failed -> NetAuthUiState.Failed("核验未通过，请重试")
                KycFlowResult.SessionExpired -> NetAuthUiState.Failed("认证已超时，请重新开始")
                is KycFlowResult.Error -> NetAuthUiState.Failed(r.error.message)
            }
        }
}
