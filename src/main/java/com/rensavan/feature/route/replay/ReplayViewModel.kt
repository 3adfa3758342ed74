/*
 * Fetches one replay record as soon as the view model is built and shows its progress through a
 * state flow: Loading, then Loaded or Failed. Calling load() again starts a fresh fetch.
 */
package com.rensavan.feature.route.replay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.error.mapThrowable
import com.rensavan.feature.route.replay.api.ReplayRemote
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ReplayViewModel(
    private val remote: ReplayRemote,
    private val recordId: String,
) : ViewModel() {
    private val _state = MutableStateFlow<ReplayUiState>(ReplayUiState.Loading)
    val state: StateFlow<ReplayUiState> = _state.asStateFlow()

    /**
     * Holds the fetch in flight so a repeat load() can cancel it.
     */
    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        loadJob?.cancel()
        _state.value = ReplayUiState.Loading
        loadJob = viewModelScope.launch {
            // runCatching also catches cancellation. A failure goes through mapThrowable, and
            // whatever that throws becomes the result, which is recorded to DiagRecorder when it
            // is an SbErrorException.
            val result = runCatching { remote.replay(recordId).toReplayData() }
                .recoverCatching { mapThrowable(it) }
                .onFailure { (it as? SbErrorException)?.let { e -> DiagRecorder.err(e.error.code, e.error.message) } }
            // Stops here if a newer load() cancelled this job, so a stale result never overwrites
            // the state.
            ensureActive()
            result
                .onSuccess { data ->
                    _state.value = ReplayUiState.Loaded(data)
                }
                .onFailure { _state.value = ReplayUiState.Failed }
        }
    }
}
