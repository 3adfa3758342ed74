/*
 * Drives the block list screen: load marks ui as Loading, then publishes Success with the
 * repository's list or Error with a message, while unblock reports its outcome once on toast and
 * reloads the list only on success.
 */
package com.rensavan.feature.profile.blocklist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.BlockedUser
import com.rensavan.feature.profile.ui.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * BlockListViewModel — 屏蔽列表 ViewModel.
 */
class BlockListViewModel(private val repo: ProfileRepository) : ViewModel() {

    private val _ui = MutableStateFlow<UiState<List<BlockedUser>>>(UiState.Idle)
    val ui: StateFlow<UiState<List<BlockedUser>>> = _ui.asStateFlow()

    /**
     * With four spare buffer slots tryEmit returns without suspending; if collectors fall behind
     * and the buffer fills, the message is dropped.
     */
    private val _toast = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val toast: SharedFlow<String> = _toast.asSharedFlow()

    fun load(): Job = viewModelScope.launch {
        // Set before fetching, so each reload briefly replaces a list already shown.
        _ui.value = UiState.Loading
        repo.blockList()
            .onSuccess { list -> _ui.value = UiState.Success(list) }
            .onFailure { e -> _ui.value = UiState.Error(e.message ?: "加载失败") }
    }

    fun unblock(userId: String): Job = viewModelScope.launch {
        repo.unblock(userId)
            .onSuccess { _toast.tryEmit("已取消屏蔽"); load() }
            .onFailure { e -> _toast.tryEmit(e.message ?: "操作失败，请重试") }
    }
}
