/*
 * Manages the invite list screen: which tab (outgoing or incoming) is shown, the list's load
 * state, and one-off toast messages. Switching tabs, or finishing any accept, reject or cancel
 * action, calls load, which fetches page 1 for the current tab.
 */
package com.rensavan.feature.match.invites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.Invite
import com.rensavan.feature.match.ui.UiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class InvitesViewModel(private val repo: MatchRepository) : ViewModel() {

    /**
     * Starts true, so a load before any switchTab fetches outgoing invites.
     */
    private val _outgoing = MutableStateFlow(true)
    val outgoing: StateFlow<Boolean> = _outgoing.asStateFlow()

    private val _ui = MutableStateFlow<UiState<List<Invite>>>(UiState.Idle)
    val ui: StateFlow<UiState<List<Invite>>> = _ui.asStateFlow()

    /**
     * The extra buffer lets tryEmit return without suspending while slow collectors catch up.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    fun switchTab(outgoing: Boolean) {
        _outgoing.value = outgoing
        load()
    }

    fun load(): Job = viewModelScope.launch {
        _ui.value = UiState.Loading
        repo.listInvites(_outgoing.value, 1).onSuccess {
            _ui.value = UiState.Success(it)
        }.onFailure {
            // Shows the server's message only for an SbErrorException that carries one; any other
            // failure shows the fixed fallback text.
            _ui.value = UiState.Error((it as? SbErrorException)?.error?.message ?: "加载失败")
        }
    }

    /**
     * The accept result is mapped to Unit to fit act's Result<Unit> parameter.
     */
    fun accept(id: String) = act { repo.accept(id).map { } }
    fun reject(id: String) = act { repo.reject(id) }
    fun cancel(id: String) = act { repo.cancel(id) }

    private fun act(block: suspend () -> Result<Unit>) = viewModelScope.launch {
        block().onSuccess {
            _toast.tryEmit("操作成功")
            load()
        }.onFailure { load() }
    }
}
