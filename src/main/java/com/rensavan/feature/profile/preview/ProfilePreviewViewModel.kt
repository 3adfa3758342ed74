/*
 * Loads a profile for preview and exposes it through four read-only state flows. On success,
 * load() maps the profile to a PublicProfile, then fetches sport records and then the coach
 * identity. If either of those later fetches fails, its flow keeps the previous value.
 */
package com.rensavan.feature.profile.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.coach.api.dto.CoachDto
import com.rensavan.feature.coach.data.CoachRepository
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.PublicProfile
import com.rensavan.feature.profile.records.data.SportRecordRepository
import com.rensavan.feature.profile.records.data.model.SportRecord
import com.rensavan.feature.profile.ui.UiState

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfilePreviewViewModel(
    private val profileRepo: ProfileRepository,
    private val sportRecordRepo: SportRecordRepository,
    private val coachRepo: CoachRepository,
    @Suppress("UNUSED_PARAMETER") authRepo: AuthRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow<UiState<PublicProfile>>(UiState.Loading)
    val ui: StateFlow<UiState<PublicProfile>> = _ui.asStateFlow()

    private val _records = MutableStateFlow<List<SportRecord>>(emptyList())
    val records: StateFlow<List<SportRecord>> = _records.asStateFlow()

    /**
     * Starts true and is only ever set to false. A later load() call therefore never shows the
     * records as loading again.
     */
    private val _recordsLoading = MutableStateFlow(true)
    val recordsLoading: StateFlow<Boolean> = _recordsLoading.asStateFlow()

    private val _coach = MutableStateFlow<CoachDto?>(null)
    val coach: StateFlow<CoachDto?> = _coach.asStateFlow()

    /**
     * Returns the Job so callers can join or cancel it. Each call starts a new coroutine and does
     * not cancel earlier ones.
     */
    fun load(): Job = viewModelScope.launch {
        _ui.value = UiState.Loading
        // lastActiveAt is always null here. The coach lookup runs only after the records call
        // returns. The trailing Unit makes the success branch return Unit.
        profileRepo.me().fold(
            onSuccess = { p ->
                _ui.value = UiState.Success(
                    PublicProfile(
                        userId = p.userId,
                        nickname = p.nickname,
                        avatarUrl = p.avatarUrl,
                        gender = p.gender,
                        city = p.city,
                        verifyLevel = p.verifyLevel,
                        sportPreferences = p.sportPreferences,
                        lastActiveAt = null,
                        coverUrl = p.coverUrl,
                    )
                )
                // 档案加载成功后依次拉取运动记录与教练身份
                sportRecordRepo.publicList(p.userId).onSuccess { page ->
                    _records.value = page.records
                }
                coachRepo.getCoachByUserId(p.userId).onSuccess { dto ->
                    _coach.value = dto
                }
                Unit
            },
            onFailure = { e ->
                _ui.value = UiState.Error(e.message ?: "加载失败")
            }
        )
        // Runs after the fold on both success and failure. The flag therefore clears even when
        // records were never requested.
        _recordsLoading.value = false
    }
}
