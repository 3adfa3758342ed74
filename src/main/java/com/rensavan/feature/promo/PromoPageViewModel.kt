/*
 * Loads one promo page by its id and exposes the outcome as a single state flow. A load starts on
 * construction and again on each load call. Each load resets the state to loading, then fetches on
 * the view model scope. The state then ends as either parsed content or a failure state. A
 * not-found business code becomes notFound instead of an error message.
 */
package com.rensavan.feature.promo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.promo.api.PromoRemote
import com.rensavan.feature.promo.api.parsePromo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PromoPageViewModel(
    private val remote: PromoRemote,
    private val pageId: String,
) : ViewModel() {

    private val _ui = MutableStateFlow(PromoPageUiState())
    val ui: StateFlow<PromoPageUiState> = _ui.asStateFlow()

    init { load() }

    fun load() {
        // Resetting first clears any earlier content or error, so a repeated load shows loading
        // again.
        _ui.value = PromoPageUiState(loading = true)
        viewModelScope.launch {
            runCatching { remote.get(pageId) }
                .recoverCatching { e -> mapThrowable(e) }
                .onFailure { e ->
                    // 记录业务错误到诊断日志（在状态更新之前）
                    (e as? SbErrorException)?.let { DiagRecorder.err(it.error.code, it.error.message) }
                }
                .onSuccess { dto ->
                    _ui.value = PromoPageUiState(loading = false, content = parsePromo(dto))
                }.onFailure { e ->
                    // 业务错误码由 SbErrorException.error.code 携带
                    val code = (e as? SbErrorException)?.error?.code
                    // Either code counts as a missing page and suppresses the retry message.
                    val notFound = code == "PROMO_PAGE_NOT_FOUND" || code == "NOT_FOUND"
                    _ui.value = PromoPageUiState(
                        loading = false,
                        notFound = notFound,
                        error = if (!notFound) "加载失败，请重试" else null,
                    )
                }
        }
    }
}
