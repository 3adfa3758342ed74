/*
 * Loads recall candidates for one sport, level and target gender and publishes the result as UI
 * state. init stores those inputs and calls load; load sets Loading, clears featureOff, then asks
 * the repository for page 1. On success the candidates are published. On failure,
 * MATCH_NO_CANDIDATE and MATCH_SAME_GENDER_ONLY become an empty success, the latter also raising
 * featureOff, while any other failure becomes an Error.
 */
package com.rensavan.feature.match.candidates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.feature.auth.data.GenderSource
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.config.requireL2Initiate
import com.rensavan.feature.match.data.MatchRepository
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.ui.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 候选推荐 VM：sport+level → recall 列表 / MATCH_NO_CANDIDATE 空态 /
 * MATCH_SAME_GENDER_ONLY 降级 / [requireL2Initiate] 判定。
 */
class CandidatesViewModel(
    private val repo: MatchRepository,
    genderSource: GenderSource,
    private val flagHolder: FeatureFlagStateHolder,
) : ViewModel() {

    /**
     * Both lateinit fields must be set through init before load runs, or reading them inside the
     * coroutine throws.
     */
    lateinit var sport: SportType
        private set
    lateinit var level: SkillLevel
        private set

    val gender: StateFlow<Gender?> = genderSource.gender
    val selfVerifyLevel: StateFlow<VerifyLevel?> = genderSource.verifyLevel
    /**
     * Re-evaluated from the flag holder on every read, so it follows flag changes without a
     * reload.
     */
    val requireL2Initiate: Boolean get() = flagHolder.requireL2Initiate()

    /**
     * Stays SAME until init passes another target.
     */
    private var target: TargetGender = TargetGender.SAME

    private val _ui = MutableStateFlow<UiState<List<Candidate>>>(UiState.Idle)
    val ui: StateFlow<UiState<List<Candidate>>> = _ui.asStateFlow()

    /** recall 命中 MATCH_SAME_GENDER_ONLY：降级事件，列表清空。 */
    private val _featureOff = MutableStateFlow(false)
    val featureOff: StateFlow<Boolean> = _featureOff.asStateFlow()

    fun init(sport: SportType, level: SkillLevel, target: TargetGender = TargetGender.SAME) {
        this.sport = sport
        this.level = level
        this.target = target
        load()
    }

    fun load() = viewModelScope.launch {
        _ui.value = UiState.Loading
        // Reset on each load so a retry does not keep a downgrade flag from an earlier call.
        _featureOff.value = false
        repo.recall(
            sport = sport,
            level = level,
            target = target,
            page = 1,
        ).onSuccess { result ->
            _ui.value = UiState.Success(result.candidates)
        }.onFailure { e ->
            val api = e as? SbErrorException
            // A failure that is not an SbErrorException leaves api null, so it falls to the else
            // branch with the default message and a null code.
            when (api?.error?.code) {
                "MATCH_NO_CANDIDATE" -> _ui.value = UiState.Success(emptyList()) // 空态（页自行渲染）
                "MATCH_SAME_GENDER_ONLY" -> {
                    _featureOff.value = true
                    _ui.value = UiState.Success(emptyList())
                }
                else -> _ui.value = UiState.Error(api?.error?.message ?: "加载失败", api?.error?.code)
            }
        }
    }
}
