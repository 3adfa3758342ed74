/*
 * Fetches insurance grants from the repository and publishes them through one read-only state
 * flow; load() resets loading and clears error before each fetch.
 */
package com.rensavan.feature.insurance.policies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.insurance.data.InsuranceRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InsurancePoliciesViewModel(
    private val repo: InsuranceRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow(InsurancePoliciesUiState())
    val ui: StateFlow<InsurancePoliciesUiState> = _ui.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        // Previous grants stay in state while reloading, so old data remains visible.
        _ui.update { it.copy(loading = true, error = null) }
        // Failure keeps earlier grants; the message comes from SbErrorException's error when
        // present, else a fixed fallback.
        repo.policies().fold(
            onSuccess = { r -> _ui.update { it.copy(loading = false, grants = r.grants) } },
            onFailure = { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试"
                _ui.update { it.copy(loading = false, error = msg) }
            },
        )
    }
}
