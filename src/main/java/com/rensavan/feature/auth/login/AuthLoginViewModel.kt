/*
 * Runs the login screen's logic. An availability check fills three operator flows that gate the
 * one-click button and, on success, calls preLogin. Operator login and guest browsing share one
 * UiState. Each refuses to start while it is Loading, sets Loading, awaits a repository or session
 * call, then ends in either Success plus a navigation event or Idle plus a toast. Navigation and
 * toasts go through a buffered event flow that the UI collects.
 */
package com.rensavan.feature.auth.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.guestModeEnabled
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.operator.OperatorAuthException
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.guest.data.GuestSession

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** 一键登录 ViewModel: 探测一键登录是否可用、执行一键登录、进入短信登录或游客浏览. */
class AuthLoginViewModel(
    private val repository: AuthRepository,
    private val guestSession: GuestSession,
    private val authStateHolder: AuthStateHolder,
) : ViewModel() {

    /**
     * Shared by loginWithOperator and browseAsGuest, so Loading from either one blocks the other.
     */
    private val _ui = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val ui: StateFlow<UiState<Unit>> = _ui.asStateFlow()

    private val _operatorEnabled = MutableStateFlow(false)
    /** true = 本机号码探测成功, 一键按钮可用. false = 不可用(见 [operatorUnavailableReason]). */
    val operatorEnabled: StateFlow<Boolean> = _operatorEnabled.asStateFlow()

    private val _operatorUnavailableReason = MutableStateFlow<String?>(null)
    /** 探测失败时展示给用户的说明; 成功则 null. */
    val operatorUnavailableReason: StateFlow<String?> = _operatorUnavailableReason.asStateFlow()

    /** 探测是否已完成. */
    private val _operatorChecked = MutableStateFlow(false)
    val operatorChecked: StateFlow<Boolean> = _operatorChecked.asStateFlow()

    /**
     * There is no replay, so events emitted while nothing collects are lost. tryEmit never
     * suspends, and its result is ignored throughout.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    /** 当前登录态. */
    val authState: StateFlow<AuthState> = authStateHolder.state

    /** 成功 → operatorEnabled=true, 并预取登录; 失败 → 写 [operatorUnavailableReason]. */
    fun checkOperatorVerifyEnable() {
        viewModelScope.launch {
            val result = repository.operatorAvailability()
            result
                .onSuccess {
                    _operatorEnabled.value = true
                    _operatorUnavailableReason.value = null
                    // Enabled and reason are written before checked, so a reader reacting to
                    // checked already sees both final values.
                    _operatorChecked.value = true
                    // Called only after a successful availability check.
                    repository.preLogin()
                }
                .onFailure { e ->
                    _operatorEnabled.value = false
                    // Falls back to the exception's own message, which may be null, leaving the
                    // reason empty.
                    _operatorUnavailableReason.value = (e as? OperatorAuthException)?.content ?: e.message
                    _operatorChecked.value = true
                }
        }
    }

    fun loginWithOperator() {
        // viewModelScope runs on Dispatchers.Main.immediate, so when called from the main thread,
        // Loading is set before launch returns. A second tap then hits this guard.
        if (_ui.value is UiState.Loading) return
        viewModelScope.launch {
            _ui.value = UiState.Loading
            val result = repository.loginWithOperator()
            result.onSuccess { loginResult ->
                _ui.value = UiState.Success(Unit)
                // Navigation is emitted first. Guest invalidation runs in its own coroutine so
                // navigation does not wait for it.
                emitNavByVerifyLevel(loginResult.verifyLevel)
                // 已正式登录 → 作废游客会话.
                viewModelScope.launch { guestSession.invalidate() }
            }
            result.onFailure { e ->
                _ui.value = UiState.Idle
                // A server error message is used when present. Any other failure gets the fixed
                // hint pointing to SMS login.
                val msg = (e as? SbErrorException)?.error?.message ?: "一键登录失败，请用短信登录"
                _events.tryEmit(AuthEvent.ShowToast(msg))
            }
        }
    }

    /** 进入短信登录屏. UI 层收 [AuthEvent.NavToSmsVerify] 自行导航. */
    fun goSmsLogin() {
        // Has no Loading check, so it can fire while a login is in progress.
        _events.tryEmit(AuthEvent.NavToSmsVerify)
    }

    /** 拉游客 token → [AuthStateHolder.setGuest] → [AuthEvent.NavToGuestMain];
     * 拉不到 → 弹 toast 停在登录屏. */
    fun browseAsGuest() = browseAsGuest(guestModeEnabled)

    /** 显式传 [guestEnabled] 的版本（无参版读 [guestModeEnabled]）. */
    internal fun browseAsGuest(guestEnabled: Boolean) {
        if (!guestEnabled) return // 功能门关闭
        if (_ui.value is UiState.Loading) return
        // Only Authenticated is rejected, so a user already in guest state can enter again.
        if (authStateHolder.state.value is AuthState.Authenticated) return // 已登录则忽略
        viewModelScope.launch {
            _ui.value = UiState.Loading
            // A null token means no guest token could be obtained, and the else branch runs.
            val token = guestSession.ensureToken()
            if (token != null) {
                // The auth state is switched to guest before Success and navigation, so the guest
                // main screen sees guest state.
                authStateHolder.setGuest()
                _ui.value = UiState.Success(Unit)
                _events.tryEmit(AuthEvent.NavToGuestMain)
            } else {
                _ui.value = UiState.Idle
                _events.tryEmit(AuthEvent.ShowToast("暂时无法进入游客浏览，请稍后重试或直接登录"))
            }
        }
    }

    /** L0 → 资料填写; 其余 → 主界面. */
    private fun emitNavByVerifyLevel(level: VerifyLevel) {
        // For example, L0 becomes NavToProfileSetup carrying L0, while L2 becomes NavToMain.
        val event = when (level) {
            VerifyLevel.L0 -> AuthEvent.NavToProfileSetup(level)
            VerifyLevel.L1, VerifyLevel.L2, VerifyLevel.L3 -> AuthEvent.NavToMain
        }
        _events.tryEmit(event)
    }
}
