/*
 * Drives the account settings screen by loading the current user into a UiState flow on creation
 * and on each reload, and emitting a one-shot navigation event after logout or account deletion.
 * Deletion keeps its own in-progress and error flows and never writes the profile state. Failures
 * show the SbErrorException message or a fixed fallback text.
 */
package com.rensavan.feature.auth.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.UserProfile
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 账号设置 VM：
 *  - reload(): 拉 getMe 显示账号状态
 *  - logout(): 调 repo 登出 + 跳 login
 *  - deleteAccount(): 注销账号，成功后跳 login
 */
class AccountSettingsViewModel(private val repository: AuthRepository) : ViewModel() {

    private val _ui = MutableStateFlow<UiState<UserProfile>>(UiState.Loading)
    val ui: StateFlow<UiState<UserProfile>> = _ui.asStateFlow()

    val verifyLevel: StateFlow<VerifyLevel?> = repository.verifyLevel

    /**
     * tryEmit never suspends, and the buffer of 2 lets it succeed while a collector is slow, but
     * with no replay an event sent while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 2)
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    init { reload() }

    fun reload() {
        viewModelScope.launch {
            // Going back to Loading first means a reload after an error shows progress again.
            _ui.value = UiState.Loading
            repository.getMe().onSuccess { _ui.value = UiState.Success(it) }
                .onFailure { e ->
                    val msg = (e as? SbErrorException)?.error?.message ?: "加载失败"
                    _ui.value = UiState.Error(msg)
                }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            // Sent once logout() returns, without checking its result.
            _events.tryEmit(AuthEvent.NavToLogin)
        }
    }

    /** 注销账号状态：进行中标记与错误信息。 */
    private val _deleting = MutableStateFlow(false)
    val deleting: StateFlow<Boolean> = _deleting.asStateFlow()
    private val _deleteError = MutableStateFlow<String?>(null)
    val deleteError: StateFlow<String?> = _deleteError.asStateFlow()

    fun clearDeleteError() { _deleteError.value = null }

    fun deleteAccount() {
        // Ignores taps while a deletion is running.
        if (_deleting.value) return
        viewModelScope.launch {
            _deleting.value = true
            repository.deleteAccount()
                .onSuccess {
                    // 注销成功 → 跳登录页。
                    _events.tryEmit(AuthEvent.NavToLogin)
                }
                .onFailure { e ->
                    _deleteError.value = (e as? SbErrorException)?.error?.message
                        ?: "注销失败，请稍后重试"
                }
            // Runs after either outcome, so the flag clears on success and failure alike.
            _deleting.value = false
        }
    }
}
