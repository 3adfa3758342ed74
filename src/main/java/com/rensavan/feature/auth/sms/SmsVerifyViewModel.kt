/*
 * Drives SMS-code login. Phone and code input are cleaned into SmsUiData. sendCode requests a code
 * and starts a countdown that blocks resending. A complete six-digit code logs in automatically.
 * Three flows are exposed: data for form fields, ui for loading state, and events for one-shot
 * toasts and navigation. On a successful login, the result's verify level picks the screen, and
 * any guest session is invalidated.
 */
package com.rensavan.feature.auth.sms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.ui.AuthEvent
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.guest.data.GuestSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 验证码登录 ViewModel
 *
 * 流程：
 * 1. 用户输入手机号 → sendCode()
 * 2. 接口成功 → 按 retryAfter 开始倒计时，标记验证码已发送
 * 3. 用户输 6 位验证码 → loginWithSms() → 跳转 NavToMain / NavToProfileSetup
 */
class SmsVerifyViewModel(
    private val repository: AuthRepository,
    /** 登录成功后用于 invalidate 游客会话 */
    private val guestSession: GuestSession? = null,
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module can write form state directly,
     * bypassing the digit filtering in onPhoneChange and onCodeChange.
     */
    internal val _data = MutableStateFlow(SmsUiData())
    val data: StateFlow<SmsUiData> = _data.asStateFlow()

    private val _ui = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val ui: StateFlow<UiState<Unit>> = _ui.asStateFlow()

    /**
     * tryEmit never suspends. With no collector, events are lost. With a slow collector, up to
     * four queue before later ones are dropped.
     */
    private val _events = MutableSharedFlow<AuthEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    private var countdownJob: Job? = null

    fun onPhoneChange(value: String) {
        // 仅保留数字 + 限长 11
        val cleaned = value.filter { it.isDigit() }.take(11)
        _data.update { it.copy(phone = cleaned) }
    }

    fun onCodeChange(value: String) {
        // 仅保留数字 + 限长 6
        val cleaned = value.filter { it.isDigit() }.take(6)
        _data.update { it.copy(code = cleaned) }
        // 输满 6 位自动触发提交
        if (_data.value.code.length == 6) {
            submitLogin()
        }
    }

    /** 点击"获取验证码" */
    fun sendCode() {
        val phone = _data.value.phone
        if (!isPhoneValid(phone)) {
            _events.tryEmit(AuthEvent.ShowToast("请输入正确的 11 位手机号"))
            return
        }
        // Only the guard matters here. countdownSec stays above zero until the countdown coroutine
        // writes 0.
        if (_data.value.countdownSec > 0) return // 倒计时中不重复发送

        viewModelScope.launch {
            _ui.value = UiState.Loading
            val r = repository.sendSmsCode(phone)
            r.onSuccess { resp ->
                _ui.value = UiState.Idle
                _data.update { it.copy(codeSent = true) }
                // The server's retryAfter sets the countdown length, for example 60 shows 60 down
                // to 1, then 0.
                startCountdown(resp.retryAfter)
            }.onFailure { e ->
                _ui.value = UiState.Idle
                // Uses the server-provided message when the failure is an SbErrorException
                // carrying one. Otherwise it shows a generic toast.
                val msg = (e as? SbErrorException)?.error?.message
                    ?: "验证码发送失败"
                _events.tryEmit(AuthEvent.ShowToast(msg))
            }
        }
    }

    /** 验证码输满后自动提交 */
    private fun submitLogin() {
        val phone = _data.value.phone
        val code = _data.value.code
        // Guards against a code edited shorter before this runs.
        if (code.length != 6) return

        viewModelScope.launch {
            _ui.value = UiState.Loading
            repository.loginWithSms(phone, code).fold(
                onSuccess = { result ->
                    _ui.value = UiState.Success(Unit)
                    // 路由判定：L0 → 资料 setup；L1+ → main
                    val nav = when (result.verifyLevel) {
                        VerifyLevel.L0 ->
                            AuthEvent.NavToProfileSetup(result.verifyLevel)
                        VerifyLevel.L1, VerifyLevel.L2, VerifyLevel.L3 -> AuthEvent.NavToMain
                    }
                    _events.tryEmit(nav)
                    // 登录成功清游客会话
                    guestSession?.let {
                        // Runs in its own coroutine, so invalidation starts only after the
                        // navigation event has been emitted.
                        viewModelScope.launch { it.invalidate() }
                    }
                },
                onFailure = { e ->
                    _ui.value = UiState.Idle
                    _data.update { it.copy(code = "") }
                    val msg = (e as? SbErrorException)?.error?.message
                        ?: "验证码错误或已过期"
                    _events.tryEmit(AuthEvent.ShowToast(msg))
                },
            )
        }
    }

    private fun startCountdown(seconds: Int) {
        // Cancels any earlier loop so two countdowns never write countdownSec at once.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            var remaining = seconds
            // With seconds = 3, the loop shows 3, 2 and 1, each for one second. With zero or a
            // negative value, it skips straight to 0.
            while (remaining > 0) {
                _data.update { it.copy(countdownSec = remaining) }
                delay(1000)
                remaining -= 1
            }
            _data.update { it.copy(countdownSec = 0) }
        }
    }

    /**
     * Input is already digits-only, so only the length and the leading 1 are checked.
     */
    private fun isPhoneValid(phone: String): Boolean =
        phone.length == 11 && phone.startsWith("1")

    override fun onCleared() {
        countdownJob?.cancel()
        super.onCleared()
    }
}
