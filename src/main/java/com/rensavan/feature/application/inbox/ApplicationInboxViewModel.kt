/*
 * Loads the received-applications inbox into one observable UI state: load sets loading and clears
 * the error, fetches the note templates, then fetches the list and publishes it sorted or
 * publishes an error message. Only load writes the state.
 */
package com.rensavan.feature.application.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.application.api.dto.ApplicationDto
import com.rensavan.feature.application.data.ApplicationRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ApplicationInboxViewModel(private val repo: ApplicationRepository) : ViewModel() {
    private val _ui = MutableStateFlow(ApplicationInboxUiState())
    val ui: StateFlow<ApplicationInboxUiState> = _ui.asStateFlow()

    /**
     * Each call launches a new coroutine and returns its Job; overlapping calls are not cancelled,
     * so the one that finishes last sets the state.
     */
    fun load(): Job = viewModelScope.launch {
        _ui.update { it.copy(loading = true, error = null) }
        // 拉取失败时保留上次的 noteTexts
        val noteTexts = repo.suggestedTexts()
            .getOrNull()
            ?.associate { it.id to it.content }
            ?: _ui.value.noteTexts
        // PENDING first (true outranks false descending), then newest createdAt, e.g. PENDING t5,
        // PENDING t3, ACCEPTED t9.
        repo.list("received")
            .onSuccess { resp ->
                val sorted = resp.applications.sortedWith(
                    compareByDescending<ApplicationDto> { it.status == "PENDING" }
                        .thenByDescending { it.createdAt },
                )
                _ui.update {
                    it.copy(
                        loading = false,
                        items = sorted,
                        pendingCount = sorted.count { a -> a.status == "PENDING" },
                        noteTexts = noteTexts,
                    )
                }
            }
            .onFailure { e ->
                val msg = (e as? SbErrorException)?.error?.message ?: "加载失败，请重试"
                // Items, pendingCount and noteTexts keep their previous values; the message comes
                // from an SbErrorException, otherwise a generic fallback.
                _ui.update { it.copy(loading = false, error = msg) }
            }
    }
}
