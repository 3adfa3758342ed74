/*
 * Keeps the verify screen state in a flow that starts as Loading and is replaced on each load call
 * by the outcome of the repository status request.
 */
package com.rensavan.feature.kyc.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.kyc.data.KycMode
import com.rensavan.feature.kyc.data.KycRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class KycVerifyViewModel(
    private val repo: KycRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow<KycVerifyUiState>(KycVerifyUiState.Loading)
    val ui: StateFlow<KycVerifyUiState> = _ui.asStateFlow()

    /** 拉取最新 KYC 状态并决策 UI */
    fun load(): Job = viewModelScope.launch {
        _ui.value = KycVerifyUiState.Loading
        repo.status()
            .onSuccess { s ->
                _ui.value = if (s.verifyLevel == "L2" || s.verifyLevel == "L3") {
                    KycVerifyUiState.Verified(s)
                } else {
                    KycVerifyUiState.Options(KycMode.parse(s.mode))
                }
            }
            .onFailure { e ->
                _ui.value = KycVerifyUiState.Error(
                    (e as? SbErrorException)?.error?.message ?: "加载失败，请重试",
                )
            }
    }
}
