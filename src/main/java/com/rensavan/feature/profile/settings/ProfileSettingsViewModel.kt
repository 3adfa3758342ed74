/*
 * Exposes the repository's gender state unchanged and runs logout in the view-model scope, then
 * signals completion through a one-shot event stream that the screen collects.
 */
package com.rensavan.feature.profile.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.auth.data.model.Gender
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

class ProfileSettingsViewModel(private val authRepository: AuthRepository) : ViewModel() {
    val gender: StateFlow<Gender?> = authRepository.gender

    /**
     * There is no replay, so a LoggedOut emitted while nothing collects is lost; the single
     * buffered slot lets tryEmit succeed without suspending.
     */
    private val _events = MutableSharedFlow<ProfileSettingsEvent>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    /** 退出登录，完成后发出 LoggedOut 事件。 */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _events.tryEmit(ProfileSettingsEvent.LoggedOut)
        }
    }
}
