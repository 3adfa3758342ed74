/*
 * Loads the user's led and joined activities from the repository into one observed state,
 * alongside the selected tab. Each load resets loading and error, then either stores summaries and
 * detail rows or sets featureOff or an error message. Detail rows fall back to summary-derived
 * rows before sorting.
 */
package com.rensavan.feature.activity.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.activity.data.ActivityRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MyActivitiesViewModel(private val repo: ActivityRepository) : ViewModel() {

    private val _ui = MutableStateFlow(MyActivitiesUiState())
    val ui: StateFlow<MyActivitiesUiState> = _ui.asStateFlow()

    /** 自增令牌：只让最后一次 load 的结果生效，防过期响应回写（竞态）。 */
    private var reqSeq = 0

    fun selectTab(i: Int) { _ui.update { it.copy(tab = i) } }

    /** 加载我的活动。FEATURE_DISABLED 时置 featureOff，其余失败写入 error。 */
    fun load(): Job = viewModelScope.launch {
        // Each call takes a new token. For example, two quick loads get 1 and 2, so the first
        // load's result, arriving when reqSeq is already 2, is dropped.
        val myReq = ++reqSeq
        _ui.update { it.copy(loading = true, error = null) }
        repo.myActivities().onSuccess { r ->
            if (myReq != reqSeq) return@launch // 过期响应丢弃
            _ui.update {
                it.copy(
                    loading = false, led = r.led, joined = r.joined,
                    joinedDetail = sortJoinedRows(fallbackJoinedRows(r)),
                    ledDetail = sortLedRows(fallbackLedRows(r)),
                    summary = r.summary,
                )
            }
        }.onFailure { e ->
            if (myReq != reqSeq) return@launch // 过期响应丢弃：不让旧失败覆盖新请求的 error
            // Failures that are not SbErrorException give a null err and fall through to the
            // generic message.
            val err = e as? SbErrorException
            if (err?.error?.code == "FEATURE_DISABLED") {
                _ui.update { it.copy(loading = false, featureOff = true) }
            } else {
                _ui.update { it.copy(loading = false, error = err?.error?.message ?: "加载失败，请重试") }
            }
        }
    }
}
