/*
 * State holder for a university picker: opening with a city loads that city's list, typing a
 * keyword fetches by keyword after a debounce, clearing the keyword goes back to the city list,
 * and a manual-entry sub-state holds a typed name. Every load goes through fetch, which cancels
 * the previous job and bumps generation so that a late result is dropped. The UI reads state, and
 * every change goes through _state.
 */
package com.rensavan.feature.auth.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.auth.api.UniversityDto
import com.rensavan.feature.auth.api.UniversityRemote
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.data.model.isValidCustomSchoolName
import com.rensavan.feature.auth.data.model.normalizeSchoolName

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 学校选择域。状态：有城市 → 城市列表；输入关键词 → 防抖后按关键词调 api；
 * 清空关键词 → 回城市列表；手动输入子态。
 * generation 计数器 + Job 取消过期请求。
 */
class UniversityPickerViewModel(
    private val remote: UniversityRemote,
) : ViewModel() {

    internal val _state = MutableStateFlow(UniversityPickerState())
    val state: StateFlow<UniversityPickerState> = _state.asStateFlow()

    /**
     * Incremented on each cancel; a launched request applies its result only if the value it
     * captured still matches.
     */
    internal var generation = 0
    private var job: Job? = null

    /** 入口：有城市先拉城市列表；无城市保持空态。 */
    fun open(city: String?) {
        cancelInFlight()
        _state.value = UniversityPickerState(city = city)
        if (city != null) {
            fetch(delayMs = 0) { remote.list(city = city, q = null) }
        }
    }

    fun onQueryChange(q: String) {
        _state.update { it.copy(query = q) }
        val trimmed = q.trim()
        when {
            trimmed.isEmpty() -> {
                // 清空 → 回城市列表或清空待选
                val city = _state.value.city
                // With a city, clearing reloads the city list at once with no debounce; without
                // one, any pending request is cancelled and the list is emptied.
                if (city != null) fetch(delayMs = 0) { remote.list(city = city, q = null) }
                else {
                    cancelInFlight()
                    _state.update { it.copy(items = emptyList(), loading = false, failed = false) }
                }
            }
            else -> {
                // For example, "  abc  " trims to "abc", and a 25-character keyword is cut to its
                // first 20 before the request, while state.query keeps the raw text.
                val cut = trimmed.take(MAX_QUERY_LEN)
                fetch(delayMs = SEARCH_DEBOUNCE_MS) { remote.list(city = null, q = cut) }
            }
        }
    }

    /** 重试：按当前 query 重走一次。 */
    fun retry() = onQueryChange(_state.value.query)

    fun enterManual() {
        _state.update {
            // The manual text is seeded from the current query after normalization.
            it.copy(manualMode = true, manualText = normalizeSchoolName(it.query))
        }
    }
    fun exitManual() = _state.update { it.copy(manualMode = false) }
    fun onManualTextChange(text: String) =
        _state.update { it.copy(manualText = text.take(40)) }

    /** 返回录入的[Custom]；非法→null。 */
    fun confirmManual(): UniversityChoice.Custom? {
        // Normalizing before validating means the returned name is the same form that was checked.
        val name = normalizeSchoolName(_state.value.manualText)
        return if (isValidCustomSchoolName(name)) UniversityChoice.Custom(name) else null
    }

    /** 在飞请求必取消，防过期结果覆盖新 query。 */
    private fun cancelInFlight() {
        generation++
        job?.cancel()
    }

    private fun fetch(
        delayMs: Long,
        request: suspend () -> List<UniversityDto>,
    ) {
        cancelInFlight()
        // Captured after cancelInFlight has already incremented generation.
        val myGen = generation
        _state.update { it.copy(loading = true, failed = false) }
        job = viewModelScope.launch {
            // Debounce: a keystroke within 300 ms cancels this job during the delay, so only the
            // last one sends a request.
            if (delayMs > 0) delay(delayMs)
            val result = runCatching { request() }.recoverCatching { throw mapThrowable(it) }
            // Errors are recorded before the staleness check, so failures of superseded requests
            // are still logged.
            result.onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            if (myGen != generation) return@launch // 过期，丢弃
            result
                .onSuccess { dtos -> _state.update { it.copy(loading = false, failed = false, items = dtos) } }
                .onFailure { _state.update { it.copy(loading = false, failed = true, items = emptyList()) } }
        }
    }

    companion object {
        const val SEARCH_DEBOUNCE_MS = 300L
        /** 关键词上限。 */
        const val MAX_QUERY_LEN = 20
    }
}
